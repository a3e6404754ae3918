/*
 * Parses an asset file holding a JSON array into BookSource objects; the anonymous TypeToken keeps
 * the element type, and use closes the reader.
 */
package io.legado.app.help

import android.content.Context
import com.google.gson.reflect.TypeToken
import io.legado.app.data.entities.BookSource
import io.legado.app.utils.GSON

object BookSourceGSONUtil {

    fun getRule(context: Context, fileName: String): List<BookSource> =
        context.assets.open(fileName).bufferedReader().use {
            GSON.fromJson(it, object : TypeToken<List<BookSource>>() {}.type)
        }
}
