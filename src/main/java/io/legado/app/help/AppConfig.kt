/*
 * Settings read from and written to the default SharedPreferences on every access, beside two
 * flags kept only in memory for the life of the process.
 */
package io.legado.app.help

import io.legado.app.App
import io.legado.app.utils.defaultSharedPreferences

object AppConfig {
    /**
     * A getter, so App.instance() is reached on use, after App.onCreate, not when AppConfig loads.
     */
    private val prefs get() = App.instance().defaultSharedPreferences

    var enable_: Boolean = false
    var loadB: Boolean = false

    val chineseConverterType: Int
        get() = prefs.getInt("chineseConverterType", 0)

    var readTimes: Int
        get() = prefs.getInt("readTimes", 0)
        set(value) = prefs.edit().putInt("readTimes", value).apply()

    var readTimesLimit: Int
        get() = prefs.getInt("readTimesLimit", 100000)
        set(value) = prefs.edit().putInt("readTimesLimit", value).apply()

    var importBookSource: String?
        get() = prefs.getString("importBookSource", null)
        set(value) = prefs.edit().putString("importBookSource", value).apply()
}
