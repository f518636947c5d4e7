package com.bradaria.newsdkplay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends one request with OkHttp off the calling thread and answers "<HTTP status>&&<body>".
 * A failure to connect throws (e.g. UnknownHostException).
 */
class OkHttpWrapper {
    suspend fun exchange(url: String, method: String, body: String, headers: Headers?): String =
        withContext(Dispatchers.IO) {
            val builder = Request.Builder().url(url)
                .method(method, if (method == "GET") null else body.toRequestBody(JSON))
            if (headers != null) builder.headers(headers)
            client.newCall(builder.build()).execute().use { "${it.code}&&${it.body?.string() ?: ""}" }
        }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val client = OkHttpClient()
    }
}
