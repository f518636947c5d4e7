/*
 * Builds each real-name request as a JSON body: the given fields plus the game's client id, client
 * secret and the user id. It posts the body through OkHttpWrapper to the path that the older
 * anti-addiction service maps to the API's name. The "<status>&&<body>" reply is then split into
 * one Callback result.
 */
package com.bradaria.sdkplay.net.vo

import com.bradaria.newsdkplay.OkHttpWrapper
import com.bradaria.newsdkplay.app.SDKServicesManager
import com.bradaria.newsdkplay.services.AntiAddictionServiceApi
import com.bradaria.sdkplay.config.SDKStringConfig
import com.bradaria.sdkplay.open.callback.Callback
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.io.IOException

/**
 * Real-name requests to the anti-addiction service's host; each answers on the calling thread
 * with the reply's "obj", or its code and message.
 */
object RealnameVo {
    @JvmStatic
    fun auth(name: String, idNum: String, userId: String, callback: Callback) {
        post(AntiAddictionServiceApi.RealNameAuth, userId, mapOf("real_name" to name, "id_num" to idNum), callback)
    }

    /**
     * The status query sends only the game credentials and the user id.
     */
    @JvmStatic
    fun status(userId: String, callback: Callback) {
        post(AntiAddictionServiceApi.RealNameAuthStatus, userId, emptyMap(), callback)
    }

    private fun post(api: AntiAddictionServiceApi, userId: String, fields: Map<String, String>, callback: Callback) {
        val manager = SDKServicesManager.instance
        val service = manager.antiAddictionService()
        // user_id is put after the fields, so it overrides any field of the same name.
        val data = JSONObject(fields)
            .put("game_id", manager.initService().getClientId())
            .put("game_secret", manager.initService().getClientSecret())
            .put("user_id", userId)
        val response = try {
            runBlocking { OkHttpWrapper().exchange(service.baseUrl + service.urls.getValue(api.name), "POST", data.toString(), null) }
        } catch (e: IOException) {
            // A connection failure reports the init service's UNKNOWN_HOST_EXCEPTION code with the
            // network-unavailable prompt.
            callback.failed(manager.initService().UNKNOWN_HOST_EXCEPTION, SDKStringConfig.NETWORK_UNAVAILABLE)
            return
        }
        val code = response.split("&&")[0]
        // The body is parsed for errors too, so a body that is not JSON throws JSONException out
        // of post.
        val json = JSONObject(response.split("&&")[1])
        // "obj" holds JSON as a string and is parsed again. Example: a 503 reply of
        // {"message":"busy"} has neither "code" nor "msg", so failed gets "503" and an empty
        // message.
        if (code == "200" && json.has("obj")) callback.succeed(JSONObject(json.getString("obj")))
        else callback.failed(json.optString("code", code), json.optString("msg"))
    }
}
