/*
 * Shared Gson and a parse that wraps any throw in a Result.
 */
package io.legado.app.utils

import com.google.gson.Gson

val GSON: Gson = Gson()

inline fun <reified T> Gson.fromJsonObject(json: String?): Result<T> =
    runCatching { fromJson(json, T::class.java) as T }
