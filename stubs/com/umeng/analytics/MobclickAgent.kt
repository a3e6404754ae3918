// Stand-in for the analytics SDK: an event is only written to the log.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {

    fun onEvent(context: Context, eventId: String) {
        Log.i("MobclickAgent", eventId)
    }
}
