/*
 * Helpers on any Context: the app-wide default SharedPreferences, a boolean read from them, and a
 * start of activity T by its class.
 */
package io.legado.app.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager

@Suppress("DEPRECATION")
val Context.defaultSharedPreferences: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this)

fun Context.getPrefBoolean(key: String, defValue: Boolean = false): Boolean =
    defaultSharedPreferences.getBoolean(key, defValue)

inline fun <reified T> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}
