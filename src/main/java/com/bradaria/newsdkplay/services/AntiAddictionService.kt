/*
 * Queries the anti-addiction backend for a user's real-name status and for whether play is
 * currently allowed, then turns the replies into callbacks and UI steps. realNameAuth checks SDK
 * init and tourist mode, then calls realnameStatus, whose reply chooses between starting
 * IceAntiAddictionTimer, showing a tips dialog or opening RealnameAuthActivity. Both requests
 * block the calling thread inside runBlocking and read a reply of the form code&&body. The forced
 * flag, user age and auth callback are kept in the shared antiAddictionConfig, which the accessors
 * at the end expose.
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.bradaria.antiaddiction.open.IceAntiAddictionTimer
import com.bradaria.newsdkplay.OkHttpWrapper
import com.bradaria.newsdkplay.app.HolidayCheckCallback
import com.bradaria.newsdkplay.app.RealNameAuthCallback
import com.bradaria.sdkplay.activity.RealnameAuthActivity
import com.bradaria.sdkplay.open.callback.Callback
import com.bradaria.sdkplay.view.AntiAddictionTipsDialog
import com.bradaria.sdkplay.view.LoadingDialog

import kotlinx.coroutines.runBlocking

import org.json.JSONException
import org.json.JSONObject

class AntiAddictionService(
    baseUrl: String,
    urls: Map<String, String>,
    private val antiAddictionConfig: AntiAddictionConfig,
    private val initService: InitService,
    private val loginService: LoginService
) : RemoteService(
    baseUrl,
    urls
) {
    /**
     * Posts the client id, client secret and userId, then calls back before returning, because
     * runBlocking holds the calling thread until the request ends.
     */
    private fun realnameStatus(userId: String, callback: Callback) = runBlocking {
        val jsonMapper = jacksonObjectMapper()
        val jsonStr = jsonMapper.writeValueAsString(
            mapOf(
                "game_id" to initService.getClientId(),
                "game_secret" to initService.getClientSecret(),
                "user_id" to userId
            )
        )
        val httpUtils = OkHttpWrapper()
        // urls.getValue throws NoSuchElementException if no URL is registered under the endpoint
        // name.
        val realNameAuthUrl =
            baseUrl + urls.getValue(AntiAddictionServiceApi.RealNameAuthStatus.name)
        val result = httpUtils.exchange(realNameAuthUrl, "POST", jsonStr, null)

        // Convert obj to JSON object, only for a 200 answer: an error body may carry no obj
        val jsonObj by lazy { JSONObject(result.split("&&")[1]) }
        val obj by lazy { JSONObject(jsonObj.getString("obj")) }
        // For a reply such as 200&&{...}, code is 200 and the body's obj field holds a string that
        // is parsed a second time into its own JSONObject; any other code goes to failed with that
        // code.
        val code = result.split("&&")[0]

        when (code) {
            "200" -> callback.succeed(obj)
            else -> callback.failed(code, "Get realnameStatus failed")
        }
    }

    fun holidayCheck(callback: HolidayCheckCallback) = runBlocking {
        val httpUtils = OkHttpWrapper()
        val holidayUrl =
            baseUrl + urls.getValue(AntiAddictionServiceApi.HolidayCheck.name)
        // The body is an empty JSON object with no user or game fields.
        val result = httpUtils.exchange(holidayUrl, "POST", "{}", null)

        // Convert obj to JSON object, only for a 200 answer: an error body may carry no obj
        val jsonObj by lazy { JSONObject(result.split("&&")[1]) }
        val obj by lazy { JSONObject(jsonObj.getString("obj")) }
        val code = result.split("&&")[0]

        when (code) {
            "200" -> callback.success(
                HolidayResult(
                    obj.getBoolean("is_legal")
                )
            )
            else -> callback.fail(code, "HolidayCheck failed")
        }
    }

    /**
     * Checks run in this order: SDK init, then tourist mode, then the server status; the first two
     * exit early after one call to authCallback.
     */
    fun realNameAuth(activity: Activity?, userId: String, authCallback: RealNameAuthCallback) {
        // 检查 SDK 是否完成初始化
        if (!initService.isSDKInit()) {
            authCallback.fail(initService.SDK_NOT_INIT, "SDK没有完成初始化")
            return
        }

        // 判断是不是游客状态，游客状态直接返回
        if (loginService.isTouristMode()) {
            Log.w("realnameAuth", "Now is TouristMode, player can't realname auth")
            // Tourists are reported as not forced with age 0, and when anti-addiction is enabled
            // the timer starts on the UI thread with age 0.
            authCallback.success(false, 0)
            activity!!.runOnUiThread {
                if (initService.isAntiAddictionEnablen())
                    IceAntiAddictionTimer(activity, 0).start()
            }
            return
        }

        // 逻辑走到这说明 SDK 初始化完成、不是游客状态，设置 use new realname auth 为 false
        loginService.setUseNewRealnameAuth(false)

        // Stored so getAuthCallback can return it later; on the unauthenticated paths below,
        // authCallback is not called here.
        antiAddictionConfig.authCallback = authCallback
        // realnameStatus runs synchronously, so the dialog is closed in failed or succeed before
        // realNameAuth returns.
        LoadingDialog.show(activity, "正在检测...")

        realnameStatus(userId, object : Callback {
            override fun failed(code: String, msg: String) {
                LoadingDialog.close()
                authCallback.fail(code, msg)
            }

            override fun succeed(jsonObject: JSONObject?) {
                LoadingDialog.close()
                try {
                    val authed = jsonObject!!.getBoolean("authed")
                    // forced is stored before the authed branch, so it is updated for both
                    // authenticated and unauthenticated users.
                    antiAddictionConfig.forced = jsonObject.getBoolean("forced")
                    val age = jsonObject.getInt("age")
                    if (authed) {
                        // 认证过了
                        authCallback.success(antiAddictionConfig.forced, age)
                        antiAddictionConfig.userAge = age
                        activity!!.runOnUiThread {
                            if (initService.isAntiAddictionEnablen())
                                IceAntiAddictionTimer(activity, age).start()
                        }
                    } else {
                        // 没有认证过
                        if (initService.isAntiAddictionEnablen()) {
                            // Here this is the anonymous Callback, not the service, so the tips
                            // handler receives the realnameStatus callback.
                            AntiAddictionTipsDialog.showDialog(
                                activity,
                                AntiAddictionTipsCallBackImpl(this)
                            )
                        } else {
                            val intent = Intent(activity, RealnameAuthActivity::class.java)
                            intent.putExtra("user_id", userId)
                            activity!!.startActivity(intent)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A missing or mistyped authed, forced or age key ends here with code
                    // JSON_EXCEPTION, which is 4.
                    authCallback.fail(initService.JSON_EXCEPTION, e.toString())
                }
            }
        })
    }

    fun getAuthCallback(): RealNameAuthCallback? {
        return antiAddictionConfig.authCallback
    }

    fun getUserAge(): Int {
        // realNameAuth writes the server age here for authenticated users.
        return antiAddictionConfig.userAge
    }

    fun setUserAge(userAge: Int) {
        antiAddictionConfig.userAge = userAge
    }

    // -----------------------------------------------------------------------------------------
    // antiAddictionConfig
    // -----------------------------------------------------------------------------------------
    fun isForced(): Boolean {
        // Holds the forced value from the latest successful status reply, unless setForced
        // replaced it.
        return antiAddictionConfig.forced
    }

    fun setForced(forced: Boolean) {
        antiAddictionConfig.forced = forced
    }
}
