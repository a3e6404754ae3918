/*
 * Holds mutable settings as plain properties, each with a default value and no logic.
 */
package io.legado.app.data.entities

class Config {
    var enable_: Boolean = false
    var loadB : Boolean = false
    var share_text: String = ""
    var openAD: Boolean = true
    /**
     * Evaluates to 30000, a Long.
     */
    var ad_intervals_time: Long = 30 * 1000
    var ad_time_out: Int = 3000
    var downloadUrl: String = ""
    var times: Int = 100000
}
