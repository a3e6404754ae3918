// Stand-in for the Chinese converter library: hands the text on to ICU's transliterator.
package com.github.liuyueyi.quick.transfer

import android.icu.text.Transliterator

object ChineseUtils {

    fun t2s(text: String): String = Transliterator.getInstance("Hant-Hans").transliterate(text)
    fun s2t(text: String): String = Transliterator.getInstance("Hans-Hant").transliterate(text)
}
