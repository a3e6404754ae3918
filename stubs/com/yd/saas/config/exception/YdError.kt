// Stand-in for the ad SDK: why an ad failed.
package com.yd.saas.config.exception

class YdError(val msg: String)
