package com.bradaria.sdkplay.net

import com.bradaria.newsdkplay.app.SDKServicesManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/**
 * The SDK screens' requests to the login server; each answers on the calling thread.
 */
object ApiRequest {
    private val client = OkHttpClient()

    /**
     * Has the login server text a verify code to the phone.
     */
    @JvmStatic
    fun getVerifyCode(phoneNumber: String, callback: Callback<JSONObject>) {
        try {
            @Suppress("UNCHECKED_CAST")
            SDKServicesManager.instance.loginService().sendVerifyCode(phoneNumber, callback as Callback<Any>)
        } catch (e: IOException) {
            callback.onNetworkDisconnect()
        }
    }

    /**
     * Has the login server make a guest for this device: {username, password}.
     */
    @JvmStatic
    fun createUniqueTourist(body: FormBody, deviceToken: String, callback: Callback<JSONObject>) {
        val request = Request.Builder()
            .url(SDKServicesManager.instance.loginService().baseUrl + "/simba-sdk/api/v1/tourists")
            .header("Device-Token", deviceToken)
            .post(body)
            .build()
        val (code, text) = try {
            runBlocking(Dispatchers.IO) {
                client.newCall(request).execute().use { it.code to (it.body?.string() ?: "") }
            }
        } catch (e: IOException) {
            callback.onNetworkDisconnect()
            return
        }
        val json = JSONObject(text)
        if (code == 200) callback.onSucc(json)
        else callback.onFailed(json.optString("code", code.toString()), json.optString("message"))
    }
}
