/*
 * Blocking HTTP on one OkHttpClient built at first use; newCall closes a failed response before
 * throwing, and text reads the whole body in the named charset, closing the response even if
 * decoding throws.
 */
package io.legado.app.help.http

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.nio.charset.Charset

val okHttpClient: OkHttpClient by lazy { OkHttpClient() }

/** Runs the request built by [builder]; an HTTP error status throws. */
fun OkHttpClient.newCall(builder: Request.Builder.() -> Unit): Response {
    val response = newCall(Request.Builder().apply(builder).build()).execute()
    if (!response.isSuccessful) response.use { throw IOException("HTTP ${it.code}") }
    return response
}

fun Response.text(encode: String): String = use { String(it.body!!.bytes(), Charset.forName(encode)) }
