/*
 * Sends the play-time timer's two requests through OkHttpWrapper and turns the "<status>&&<body>"
 * string it returns into callback calls. A 200 status calls onSucc with the body's JSON after a
 * per-request transform. Any other status calls onFailed with the status and the raw body. An
 * IOException calls only onNetworkDisconnect. The time request goes to the newer anti-addiction
 * service and the holiday check to the older one.
 */
package com.bradaria.antiaddiction.network

import com.bradaria.antiaddiction.network.callback.Callback
import com.bradaria.newsdkplay.OkHttpWrapper
import com.bradaria.newsdkplay.app.SDKServicesManager
import com.bradaria.newsdkplay.services.AntiAddictionServiceApi
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONObject
import java.io.IOException

/**
 * The play-time timer's requests; each answers on the calling thread.
 */
object ApiRequest {
    /**
     * The anti-addiction server's time: {time} in epoch milliseconds.
     */
    @JvmStatic
    fun syncTime(callback: Callback<JSONObject>) {
        val url = SDKServicesManager.instance.antiAddictionServiceNew().baseUrl + "/api/v1/time"
        request(url, "GET", "", callback) { it }
    }

    /**
     * Whether today is a holiday: {is_legal}, from the reply's "obj".
     */
    @JvmStatic
    fun holidayCheck(body: RequestBody, callback: Callback<JSONObject>) {
        // The path comes from the service's urls map under the HolidayCheck name; getValue throws
        // if that key is absent.
        val service = SDKServicesManager.instance.antiAddictionService()
        val buffer = Buffer()
        // The OkHttp body is written into a buffer and read back as UTF-8, because exchange takes
        // the body as a String.
        body.writeTo(buffer)
        request(service.baseUrl + service.urls.getValue(AntiAddictionServiceApi.HolidayCheck.name),
            "POST", buffer.readUtf8(), callback) { JSONObject(it.getString("obj")) }
    }

    private fun request(url: String, method: String, body: String, callback: Callback<JSONObject>,
                        result: (JSONObject) -> JSONObject) {
        val response = try {
            // runBlocking holds the calling thread while exchange runs on the IO dispatcher, so
            // every callback runs on the caller's thread.
            runBlocking { OkHttpWrapper().exchange(url, method, body, null) }
        } catch (e: IOException) {
            callback.onNetworkDisconnect()
            return
        }
        // Example: "404&&{...}" splits into "404" and the body text, so onFailed gets "404" and
        // that text.
        val code = response.split("&&")[0]
        if (code == "200") callback.onSucc(result(JSONObject(response.split("&&")[1])))
        else callback.onFailed(code, response.split("&&")[1])
    }
}
