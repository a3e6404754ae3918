// Stand-in for the ad SDK's splash ad: no ad server, a placeholder view that closes itself.
package com.yd.saas.ydsdk

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.yd.saas.base.interfaces.AdViewSpreadListener
import com.yd.saas.config.exception.YdError

class YdSpread private constructor(private val context: Context) {

    private val handler = Handler(Looper.getMainLooper())
    private var key: String? = null
    private var loadListener: SpreadLoadListener? = null
    private var listener: AdViewSpreadListener? = null

    @Suppress("DEPRECATION")
    fun requestSpread() = handler.post {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (manager.activeNetworkInfo?.isConnected == true) loadListener?.onAdLoaded(this)
        else listener?.onAdFailed(YdError("no network"))
    }

    fun show(container: ViewGroup) {
        container.addView(View(context).apply {
            setBackgroundColor(Color.BLUE)
            setOnClickListener { listener?.onAdClick(key) }
        })
        listener?.onAdDisplay()
        handler.postDelayed({ listener?.onAdClose() }, 5000)
    }

    fun destroy() = handler.removeCallbacksAndMessages(null)

    fun interface SpreadLoadListener {
        fun onAdLoaded(ad: YdSpread)
    }

    class Builder(context: Context) {
        private val spread = YdSpread(context)

        fun setKey(key: String) = apply { spread.key = key }
        fun setSpreadLoadListener(listener: SpreadLoadListener) = apply { spread.loadListener = listener }
        fun setSpreadListener(listener: AdViewSpreadListener) = apply { spread.listener = listener }
        fun build() = spread
    }
}
