// Stand-in for the ad SDK: the splash ad's listener.
package com.yd.saas.base.interfaces

import com.yd.saas.config.exception.YdError

interface AdViewSpreadListener {
    fun onAdDisplay()
    fun onAdFailed(error: YdError)
    fun onAdClose()
    fun onAdClick(info: String?)
}
