/*
 * Links TapTap sign-in to the SDK's own login. taptapLogin registers a result callback and starts
 * TapTap authorization. On success it sets the login source and passes the trimmed access token
 * and mac key to login as platform id and password. login posts them as JSON with the client id
 * and blocks until the reply is handled. A reply with a "code" shows a toast and reopens
 * LoginActivity; otherwise the returned tokens go to loginService.
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.bradaria.newsdkplay.OkHttpWrapper
import com.bradaria.newsdkplay.app.ExceptionHandler
import com.bradaria.sdkplay.activity.LoginActivity
import com.bradaria.sdkplay.config.SDKStringConfig
import com.bradaria.sdkplay.utils.UiUtil
import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.TapLoginHelper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class TapTapService : RemoteService {
    private val loginService: LoginService
    private val initService: InitService
    private val exceptionHandler: ExceptionHandler

    constructor(
        baseUrl: String,
        urls: Map<String, String>,
        initService: InitService,
        loginService: LoginService,
        exceptionHandler: ExceptionHandler
    ) : super(baseUrl, urls) {
        this.loginService = loginService
        this.initService = initService
        this.exceptionHandler = exceptionHandler
    }

    fun taptapLogin(activity: Activity) {
        // The callback is registered before the TapTap login starts, so the outcome of that
        // attempt is handled here.
        TapLoginHelper.registerLoginCallback(object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginSuccess(token: AccessToken) {
                Log.d("TapTapService Login", "TapTap authorization succeed")
                // Must run before login, which reads the source into the request payload.
                loginService.setLoginSource("TapTap")
                login(token.access_token.trim(), token.mac_key.trim())
            }

            override fun onLoginCancel() {
                Log.d("TapTapService Login", "TapTap authorization cancelled")
                UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_CANCEL)
            }

            override fun onLoginError(globalError: AccountGlobalError) {
                Log.d("TapTapService Login", "TapTap authorization failed. cause: " + globalError.message)
                UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_FAIL + globalError.message)
            }
        })
        TapLoginHelper.startTapLogin(activity, arrayOf("public_profile"))
    }

    /**
     * When called from the success callback, userName and password carry the TapTap access token
     * and mac key.
     */
    fun login(userName: String, password: String) {

        val mapper = jacksonObjectMapper()
        val payload = mapper.writeValueAsString(
            mapOf(
                "source" to loginService.getLoginSource(),
                "platformId" to userName,
                "password" to password,
                "appId" to initService.getClientId()
            )
        )

        // runBlocking holds the calling thread until the request and result handling finish, so
        // the toast is posted with runOnUiThread.
        runBlocking {
            val result = try {
                val client = OkHttpWrapper()
                // getValue throws if the urls map lacks the key, and the catch sends that to
                // exceptionHandler.
                val url = baseUrl + urls.getValue(LoginServiceApi.Login.name)
                // For "x&&{\"code\":\"401\"}", index 1 gives {"code":"401"}. A reply without "&&"
                // splits into one element, so index 1 throws into the catch.
                val response = client.exchange(url, "POST", payload, null)
                //the JSON body follows the "&&" separator
                JSONObject(response.split("&&")[1])
            } catch (e: Exception) {
                // A network failure or a body that is not JSON fails the login, as below
                exceptionHandler.handle(e)
                // This leaves only the runBlocking block, so login ends with no toast or redirect.
                return@runBlocking
            }
            // Any "code" field counts as failure, whatever its value.
            if (result.has("code")) { //user login failed
                val code = result.getString("code")
                // getActivity()!! throws if no activity is set, and that throw is outside any
                // catch here.
                initService.getActivity()!!.runOnUiThread {
                    Toast.makeText(
                        initService.getActivity(),
                        SDKStringConfig.PROMPT_LOGIN_FAIL + ":" + code,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // After a failed login the user is sent back to LoginActivity.
                val loginIntent = Intent(initService.getActivity(), LoginActivity::class.java)
                initService.getActivity()!!.startActivity(loginIntent)
            } else { //user login successfully
                try {
                    val subject = result.getString("subject")
                    val refreshToken = result.getString("refreshToken")
                    val accessToken = result.getString("accessToken")
                    // serviceTokens is parsed and serialized again, so a value that is not a JSON
                    // object throws into the catch below.
                    val serviceTokens = JSONObject(result.getString("serviceTokens")).toString()
                    val payload = JSONObject( result.getString("payload"))
                    // For subject "u1_42", showId is "42" and the last argument is "u1". A subject
                    // without "_" throws here, before onLoginSuccess.
                    val showId = subject.split("_")[1]
                    loginService.onLoginSuccess(subject, showId, accessToken, refreshToken, serviceTokens, subject.split("_")[0])
                    // showId is passed for both arguments.
                    loginService.thirdPartLoginSuccess(showId, showId)
                } catch (e: Exception) {
                    // A missing field or a malformed subject is caught before onLoginSuccess runs,
                    // so no login state is recorded.
                    exceptionHandler.handle(e)
                }

            }
        }
    }
}
