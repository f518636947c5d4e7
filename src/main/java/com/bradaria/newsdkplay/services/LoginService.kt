/*
 * Runs the SDK's account flows (password login, registration, guest binding, password change,
 * phone rebinding, verify codes and token refresh) by posting to URLs built from baseUrl plus the
 * urls map, keyed by LoginServiceApi names. Every request goes through OkHttpWrapper.exchange
 * inside runBlocking, so the calling thread waits for the reply, which is read as a status string
 * and a JSON body separated by "&&". A successful login stores identity and tokens in the shared
 * LoginServiceState and passes that state to activityManager.finishAllActivity. loginSuccess then
 * reports a UserResult to the LoginCallback that loginWithUI or switchAccount stored. Failures
 * reach that callback through setErrorMessage on the UI thread, and the token-expiry codes -1001
 * and -1002 call getNewToken before the failure is reported.
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.bradaria.newsdkplay.OkHttpWrapper
import com.bradaria.newsdkplay.app.BindGuestCallback
import com.bradaria.newsdkplay.app.ExceptionHandler
import com.bradaria.newsdkplay.app.GetNewTokenCallBack
import com.bradaria.newsdkplay.app.LoginCallback
import com.bradaria.sdkplay.activity.BindGuestActivity
import com.bradaria.sdkplay.activity.LoginActivity
import com.bradaria.sdkplay.activity.ModifyBindEnsureActivity
import com.bradaria.sdkplay.activity.SdkActivityManager
import com.bradaria.sdkplay.net.Callback
import com.bradaria.sdkplay.view.LoadingDialog
import com.bradaria.sdkplay.view.SwitchAccountDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

/**
 * Keeps no session data of its own; every flag, credential and token is read from or written to
 * loginState, so a change made here is seen by anything else holding that same object, including
 * whatever receives it through finishAllActivity under the key "loginServiceState".
 */
class LoginService(baseUrl: String, urls: Map<String, String>, private val initService: InitService, private val loginState: LoginServiceState, private val exceptionHandler: ExceptionHandler, private val activityManager: SdkActivityManager) : RemoteService(baseUrl, urls) {

    /**
     * Snapshots loginState at call time, so callers must finish writing identity and tokens first,
     * as login and thirdPartLoginSuccess do before calling this.
     */
    private fun createUserResult(): UserResult { 
        return UserResult(userId = loginState.userId, showId = loginState.showId, subject = loginState.subject, loginSource = loginState.loginSource, sdkAccessToken = loginState.sdkAccessToken, sdkRefreshToken = loginState.sdkRefreshToken, sdkServiceTokens = loginState.sdkServiceTokens);
    }

    /**
     * Returns the refresh token that loginState holds afterwards: the new one when the status is
     * "200", or an empty string after any other status. thirdPartLoginSuccess uses that empty
     * string to decide not to report success. The reply must contain "&&", or indexing [1] throws
     * IndexOutOfBoundsException.
     */
    private fun getNewRefreshToken(refreshToken: String):String {
        val url = baseUrl + urls.getValue(LoginServiceApi.RefreshToken.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf("refreshToken" to refreshToken, "appId" to initService.getClientId()))
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            var responseString = okHttpWrapper.exchange(url, "POST", data, null)
            // the response is "<status>&&<json body>"
            val code = responseString.split("&&")[0]
            // The body is parsed before the status is checked, so a non-JSON body throws even when
            // the status alone would have led to the failure branch.
            val json = JSONObject(responseString.split("&&")[1])
            if(code == "200"){
                val newRefreshToken = json.getString("refreshToken")
                val newAccessToken = json.getString("accessToken")
                // serviceTokens comes back as a JSON string; parsing it and calling toString
                // re-serializes it in org.json form, and throws if it is not a JSON object.
                val newServiceTokens = JSONObject(json.getString("serviceTokens")).toString()
                loginState.sdkRefreshToken = newRefreshToken
                loginState.sdkAccessToken = newAccessToken
                loginState.sdkServiceTokens = newServiceTokens
                // Activities are finished only after all three token fields are updated, so the
                // state handed over already carries the new tokens.
                activityManager.finishAllActivity(mapOf("loginServiceState" to loginState))
            }
            else{
                // Clearing the stored refresh token is the failure signal that the return below
                // passes back to the caller.
                loginState.sdkRefreshToken = ""
                Toast.makeText(initService.getActivity(), "登录过期，请重新登陆",  Toast.LENGTH_SHORT).show()
                initService.getActivity()!!.startActivity(Intent(initService.getActivity(), LoginActivity::class.java))
            }
        }
        return loginState.sdkRefreshToken
    }

    /**
     * Refresh used after -1001 or -1002 replies. On status "200" it overwrites only the three
     * token fields. On any other status it changes nothing and reports nothing, so the calling
     * flow goes on to show its own retry message either way.
     */
    internal fun getNewToken(refreshToken: String){
        val url = baseUrl + urls.getValue(LoginServiceApi.RefreshToken.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf("refreshToken" to refreshToken, "appId" to initService.getClientId()))
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            var responseString = okHttpWrapper.exchange(url, "POST", data, null)
            val code = responseString.split("&&")[0]
            val json = JSONObject(responseString.split("&&")[1])
            if(code == "200"){
                val newRefreshToken = json.getString("refreshToken")
                val newAccessToken = json.getString("accessToken")
                val newServiceTokens = JSONObject(json.getString("serviceTokens")).toString()
                loginState.sdkRefreshToken = newRefreshToken
                loginState.sdkAccessToken = newAccessToken
                loginState.sdkServiceTokens = newServiceTokens
            }
        }

    }

    /**
     * A null result fails the stored callback with USERRESULT_IS_NULL; that callback must already
     * be set, because it is dereferenced with !!. Otherwise the flow splits on isAutoLogin: an
     * auto login is reported after a delay that the user can cancel, and any other login is
     * reported at once.
     */
    private fun loginSuccess(userResult: UserResult?) {
        if (userResult == null) {
            val errorCode = initService.USERRESULT_IS_NULL
            var errorMessage = "返回用户信息为空"
            val loginCallback = loginState.loginCallback
            loginCallback!!.fail(errorCode, errorMessage)
        } else {
            if (loginState.isAutoLogin) {
                // report the login after a short delay unless the user chose to switch accounts
                GlobalScope.launch {
                    // Both the timer and the tap handler below clear isAutoLogin, and whichever
                    // runs first decides the outcome. Example: a tap at 1.5 s sets the flag to
                    // false, so at 2 s the check fails and no success is sent; the switch-account
                    // dialog is shown instead.
                    delay(2000)
                    if (loginState.isAutoLogin) {
                        loginState.isAutoLogin = false
                        LoadingDialog.close()
                        // The coroutine runs outside the main thread, so the callback is posted to
                        // the UI thread; when getActivity() is null, nothing is reported.
                        initService.getActivity()?.runOnUiThread {
                            loginState.loginCallback!!.success(initService.SUCCESS, userResult)
                        }
                    }
                }
                // The label and click handler are installed right away, while the coroutine above
                // is still waiting, so they are only effective during that two-second window.
                LoadingDialog.setText("点击切换")
                LoadingDialog.getView()?.setOnClickListener {
                    loginState.isAutoLogin = false
                    LoadingDialog.close()
                    SwitchAccountDialog.InitDialog(initService.getActivity()!!).show()
                }
            } else {
                LoadingDialog.close()
                initService.getActivity()?.runOnUiThread() {
                    val loginCallback = loginState.loginCallback
                    loginCallback!!.success(initService.SUCCESS, userResult)
                }
            }
        }
    }

    /**
     * Posts to the UI thread, where the callback is optional (?.) and the loading dialog is closed
     * in any case; when getActivity() is null, neither step happens.
     */
    internal fun setErrorMessage(errorCode: String, errorMessage: String) {
        initService.getActivity()?.runOnUiThread(Runnable {
            val loginCallback = loginState.loginCallback
            loginCallback?.fail(errorCode, errorMessage)
            LoadingDialog.close()
        })
    }

    /**
     * Stores the callback so that BindGuestActivity can fetch it through getBindGuestCallback; the
     * activity parameter only supplies the Intent's context, while the start goes through
     * initService's activity.
     */
    fun bindGuestUser(activity: Activity, bindGuestCallback: BindGuestCallback) {
        loginState.bindGuestCallback = bindGuestCallback
        val intent = Intent()
        intent.setClass(activity, BindGuestActivity::class.java)
        initService.getActivity()!!.startActivity(intent)
    }

    /**
     * Sends all three values as query parameters with an empty JSON body. On status "200" it saves
     * the new credentials with source "Simba" and logs in again, and that login runs nested inside
     * this runBlocking. Codes 10009, 10003 and 10010 are reported; other codes, or a body without
     * "code", report nothing.
     */
    fun changePassword(phoneNumber: String, newPassword: String, verifyCode: String) {
        runBlocking{
            val builder = (baseUrl + urls.getValue(LoginServiceApi.ChangePassword.name)).toHttpUrlOrNull()?.newBuilder()
            builder!!.addQueryParameter("phoneNumber", phoneNumber)
            builder.addQueryParameter("verifyCode", verifyCode)
            builder.addQueryParameter("newPassword",newPassword)
            val okHttpWrapper = OkHttpWrapper()
            val url = builder.build().toString()
            var responseString = okHttpWrapper.exchange(url, "POST", "{}", null)
            val code = responseString.split("&&")[0]
            if(code == "200"){
                initService.getActivity()!!.runOnUiThread {
                    LoadingDialog.close()
                }
                // The credentials are saved before login runs; if that login fails with 10002,
                // login clears them again.
                loginState.userName = phoneNumber
                loginState.userPassword = newPassword
                loginState.loginSource = "Simba"
                login(phoneNumber, newPassword)
            }
            else{
                val json = JSONObject(responseString.split("&&")[1])
                if (json.has("code")) {
                    val errorCode = json.getString("code")
                    when(errorCode) {
                        "10009" -> setErrorMessage(errorCode, "校验失败：用户不存在")
                        "10003" -> setErrorMessage(errorCode, "校验失败：验证码错误或失效，请重新获取")
                        "10010" -> setErrorMessage(errorCode, "校验失败：手机号已被使用")
                    }
                    return@runBlocking
                }

            }

        }
    }


    /**
     * Authorizes with the current access token. On status "200" it remembers the accepted code as
     * oldCode, which is later read through getOldCode, resets isClickVer and opens
     * ModifyBindEnsureActivity from the given activity.
     */
    fun checkVerifyCode(phoneNumber: String, verifyCode: String, activity: Activity) {
        runBlocking{
            val builder = (baseUrl + urls.getValue(LoginServiceApi.CheckVerifyCode.name)).toHttpUrlOrNull()?.newBuilder()
            builder!!.addQueryParameter("phoneNumber", phoneNumber)
            builder.addQueryParameter("verifyCode", verifyCode)
            var header: Headers = mapOf("Authorization" to "Bearer ${loginState.sdkAccessToken}").toHeaders()
            val okHttpWrapper = OkHttpWrapper()
            val url = builder.build().toString()
            var responseString = okHttpWrapper.exchange(url, "POST", "{}", header)
            val code = responseString.split("&&")[0]
            if(code == "200"){
                loginState.oldCode = verifyCode
                loginState.isClickVer = false
                var intent = Intent(activity, ModifyBindEnsureActivity::class.java)
                activity.startActivity(intent)
            }
            else{
                val json = JSONObject(responseString.split("&&")[1])
                if (json.has("code")) {
                    val errorCode = json.getString("code")
                    when(errorCode) {
                        "-1001" -> {
                            // Tokens are refreshed before the retry message is shown, so a second
                            // attempt by the user carries the new access token; nothing here
                            // repeats the request itself.
                            getNewToken(loginState.sdkRefreshToken)
                            setErrorMessage(errorCode, "校验失败，请重试")
                        }
                        "-1002" -> {
                            getNewToken(loginState.sdkRefreshToken)
                            setErrorMessage(errorCode, "校验失败，请重试")
                        }
                        "10009" -> setErrorMessage(errorCode, "校验失败：用户不存在")
                        "10003" -> setErrorMessage(errorCode, "校验失败：验证码错误或失效，请重新获取")
                        "10010" -> setErrorMessage(errorCode, "校验失败：手机号已被使用")

                    }
                    return@runBlocking
                }
            }

        }
    }

    fun getBindGuestCallback(): BindGuestCallback? {
        return loginState.bindGuestCallback
    }

    /**
     * deviceId is only filled by login when the login payload contains one; until then it keeps
     * whatever value loginState started with.
     */
    fun getDeviceId():String {
        return loginState.deviceId
    }


    fun getLoginCallback(): LoginCallback? {
        return loginState.loginCallback
    }

    fun getLoginSource(): String {
        return loginState.loginSource
    }

    fun setLoginSource(source: String) {
        loginState.loginSource = source
    }

    /**
     * Public refresh that reports to a callback. On status "200" it stores the three tokens,
     * passes the updated state to finishAllActivity and returns a TokenResult. On any other status
     * it passes the status and the raw body to fail. The body is still parsed as JSON first, so a
     * non-JSON body throws before fail is reached.
     */
    fun getNewToken(refreshToken: String, callback: GetNewTokenCallBack){
        val url = baseUrl + urls.getValue(LoginServiceApi.RefreshToken.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf("refreshToken" to refreshToken, "appId" to initService.getClientId()))
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            var responseString = okHttpWrapper.exchange(url, "POST", data, null)
            val json = JSONObject(responseString.split("&&")[1])
            var code = responseString.split("&&")[0]
            if(code == "200"){
                val newRefreshToken = json.getString("refreshToken")
                val newAccessToken = json.getString("accessToken")
                val newServiceTokens = JSONObject(json.getString("serviceTokens")).toString()
                loginState.sdkRefreshToken = newRefreshToken
                loginState.sdkAccessToken = newAccessToken
                loginState.sdkServiceTokens = newServiceTokens
                activityManager.finishAllActivity(mapOf("loginServiceState" to loginState))
                // TokenResult reads its values back from loginState, so they equal the tokens
                // stored just above.
                callback.success(
                    TokenResult(
                    subject = loginState.subject,
                    newAccessToken = loginState.sdkAccessToken,
                    newRefreshToken = loginState.sdkRefreshToken,
                    newServiceToken = loginState.sdkServiceTokens
                ))
            }
            else{
                callback.fail(code, responseString.split("&&")[1])
            }
        }
    }

    fun getOldCode(): String {
        return loginState.oldCode
    }

    fun getOldPhone(): String {
        return loginState.oldPhone
    }

    fun getQQLogin():Boolean {
        return loginState.QQLogin
    }

    fun getSDKAccessToken():String {
        return loginState.sdkAccessToken
    }

    fun getSDKServiceTokens():String {
        return loginState.sdkServiceTokens
    }

    fun getTapTapLogin():Boolean {
        return loginState.TapTapLogin
    }

    fun getTouristLogin():Boolean {
        return loginState.touristLogin
    }

    fun getUseNewRealnameAuth(): Boolean {
        return loginState.useNewRealnameAuth
    }

    fun setUseNewRealnameAuth(useNewRealnameAuth: Boolean) {
        loginState.useNewRealnameAuth = useNewRealnameAuth
    }

    fun getUserId(): String {
        return loginState.userId
    }

    fun getWXLogin(): Boolean {
        return loginState.WXLogin
    }

    /**
     * Binds the current guest device to a phone account. It sends deviceId, source "Simba", the
     * phone number as platformId, the password, and the verify code as payload, authorized with
     * the bearer token. On status "200" it logs in with the new credentials. Errors are shown as
     * toasts and never reach loginCallback.
     */
    fun guestBindRegister(phoneNumber: String, password: String, verifyCode: String) {
        val url = baseUrl + urls.getValue(LoginServiceApi.BindGuestUser.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf(
            "deviceId" to loginState.deviceId,
            "source" to "Simba",
            "platformId" to phoneNumber,
            "password" to password,
            "appId" to initService.getClientId(),
            "payload" to verifyCode))
        var header: Headers = mapOf("Authorization" to "Bearer ${loginState.sdkAccessToken}").toHeaders()
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            var responseString = okHttpWrapper.exchange(url, "POST", data, header)
            val code = responseString.split("&&")[0]
            if(code == "200"){
                loginState.loginSource = "Simba"
                // The dialog stays open into login, whose success path (loginSuccess) or failure
                // path (setErrorMessage) closes it.
                LoadingDialog.show(initService.getActivity(), "正在登录")
                login(phoneNumber, password)
            }
            else{
                val json = JSONObject(responseString.split("&&")[1])
                if (json.has("code")) {
                    val errorCode = json.getString("code")
                    when(errorCode) {
                        "-1001" -> {
                            // A refresh for -1001 or -1002 only updates tokens; the user has to
                            // repeat the binding.
                            getNewToken(loginState.sdkRefreshToken)
                            initService.getActivity()!!.runOnUiThread {
                                Toast.makeText(initService.getActivity(), "绑定失败，请重试", Toast.LENGTH_LONG).show()
                            }
                        }
                        "-1002" -> {
                            getNewToken(loginState.sdkRefreshToken)
                            initService.getActivity()!!.runOnUiThread{
                                Toast.makeText(initService.getActivity(), "绑定失败，请重试", Toast.LENGTH_LONG).show()
                            }
                        }
                        "10001" -> initService.getActivity()!!.runOnUiThread {
                            Toast.makeText(initService.getActivity(), "手机号已被使用", Toast.LENGTH_LONG).show()
                        }
                        "10003" -> initService.getActivity()!!.runOnUiThread {
                            Toast.makeText(initService.getActivity(), "验证码错误或失效", Toast.LENGTH_LONG).show()
                        }
                        "10004" -> initService.getActivity()!!.runOnUiThread {
                            Toast.makeText(initService.getActivity(), "该设备已被其他账号绑定", Toast.LENGTH_LONG).show()
                        }
                        "10005" -> initService.getActivity()!!.runOnUiThread {
                            Toast.makeText(initService.getActivity(), "绑定失败，请重试", Toast.LENGTH_LONG).show()
                        }

                    }
                }
                // Runs for every non-200 status, including codes not listed above, so the dialog
                // never stays open after a failed binding.
                LoadingDialog.close()
            }
        }
    }

    /**
     * Registers with the current loginSource and then logs in with the same credentials. Codes
     * 10001 and 10004 stop the flow with an error. Any other code still leads to login, as does a
     * body without "code", and the HTTP status is never checked.
     */
    fun guestRegister(userName: String, password: String) {
        val url = baseUrl + urls.getValue(LoginServiceApi.Register.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf(
            "source" to loginState.loginSource,
            "platformId" to userName,
            "password" to password,
            "appId" to initService.getClientId()))
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            var responseString = okHttpWrapper.exchange(url, "POST", data, null)
            val json = JSONObject(responseString.split("&&")[1])
            if (json.has("code")) {
                val errorCode = json.getString("code")
                // For the "code" branch, login runs inside this Runnable, so its blocking request
                // executes on the UI thread.
                initService.getActivity()!!.runOnUiThread() {
                    when(errorCode) {
                        "10001", "10004" -> {
                            LoadingDialog.close()
                            setErrorMessage(errorCode, "该设备已被其他账号绑定，无法继续使用游客登录")
                            // Leaving the Runnable here skips the login below for these two codes
                            // only.
                            return@runOnUiThread
                        }
                    }
                    LoadingDialog.close()
                    this@LoginService.login(userName, password)
                    return@runOnUiThread
                }
            }
            else{
                LoadingDialog.close()
                this@LoginService.login(userName, password)
            }
        }
    }

    fun isClickVer(): Boolean {
        return loginState.isClickVer
    }

    fun isLogined(): Boolean {
        return loginState.isLogined
    }

    fun isThirdPartLogin(): Boolean {
        return loginState.isThirdPartLogin
    }

    fun isTouristMode(): Boolean {
        return loginState.isTouristMode
    }
    /**
     * Tourist mode is decided from the user name alone before the request is sent, so it stays set
     * even when login fails. Success and failure are told apart by whether the body has "code",
     * not by the HTTP status.
     */
    fun login(userName: String, password: String) {
        loginState.isTouristMode = userName.contains("guest")
        val url = baseUrl + urls.getValue(LoginServiceApi.Login.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf(
            "source" to loginState.loginSource,
            "platformId" to userName,
            "password" to password,
            "appId" to initService.getClientId()))
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            var responseString = okHttpWrapper.exchange(url, "POST", data, null)
            val json = JSONObject(responseString.split("&&")[1])
            if (json.has("code")) {
                val errorCode = json.getString("code")
                when(errorCode) {
                    "10002" -> {
                        setErrorMessage(errorCode, "账号密码不匹配")
                        loginState.userName = ""
                        loginState.userPassword = ""
                        // Clearing the saved credentials stops loginWithUI from auto-retrying
                        // them; the activities are then finished and the login screen is opened.
                        activityManager.finishAllActivity(mapOf("loginServiceState" to loginState))
                        initService.getActivity()!!.startActivity(Intent(initService.getActivity(), LoginActivity::class.java))
                    }
                    else -> setErrorMessage(errorCode, "登录失败")
                }
                return@runBlocking
            }
            else{
                val subject = json.getString("subject")
                val refreshToken = json.getString("refreshToken")
                val accessToken = json.getString("accessToken")
                val serviceTokens = JSONObject(json.getString("serviceTokens")).toString()
                // payload must be a JSON object string. deviceId and showId are overwritten only
                // when present, and otherwise keep their earlier values.
                val payload = JSONObject(json.getString("payload"))
                if(payload.has("deviceId")){
                    loginState.deviceId = payload.getString("deviceId")
                }
                if(payload.has("showId")){
                    loginState.showId = payload.getString("showId")
                }
                // subject must contain "_", and userId is its second segment; for example,
                // "u_42_x" gives "42". A subject without "_" throws IndexOutOfBoundsException.
                loginState.userId = subject.split("_")[1]
                loginState.subject = subject
                loginState.sdkRefreshToken = refreshToken
                loginState.sdkAccessToken = accessToken
                loginState.sdkServiceTokens = serviceTokens
                loginState.userName = userName
                loginState.userPassword = password
                // rebindPhoneNumber later substitutes oldPhone into its request path, so after a
                // login it holds the login name.
                loginState.oldPhone = userName
                loginState.isThirdPartLogin = false
                loginState.isLogined = true
                // All state is written before activities are finished and before createUserResult
                // takes its snapshot, so the reported result and the handed-over state match.
                activityManager.finishAllActivity(mapOf("loginServiceState" to loginState))
                loginSuccess(createUserResult())

            }
        }
    }

    /**
     * Checks in priority order. An SDK that is not initialized fails at once and the callback is
     * not stored. A stored third-party session re-runs thirdPartLoginSuccess. Stored non-empty
     * credentials run login. Otherwise LoginActivity opens. In the two auto-login paths,
     * isAutoLogin is set first so that loginSuccess takes its delayed, cancellable path.
     */
    fun loginWithUI(activity: Activity, loginCallback: LoginCallback) {
        if(!initService.isSDKInit()){
            loginCallback.fail(
                errorCode = initService.SDK_NOT_INIT,
                errorMessage = "SDK没有完成初始化")
            return
        }
        loginState.loginCallback = loginCallback
        if (loginState.isThirdPartLogin) {
            LoadingDialog.show(activity, "正在登录")
            loginState.isAutoLogin = true
            this@LoginService.thirdPartLoginSuccess(
                openId = loginState.userId,
                showId = loginState.showId
            )
            return
        }
        val userName: String = loginState.userName
        val password: String = loginState.userPassword
        if (userName != "" && password != "") {
            LoadingDialog.show(activity, "正在登录")
            loginState.isAutoLogin = true
            try {
                this@LoginService.login(userName, password)
            } catch (e: Exception) {
                // Exceptions thrown by login, such as JSON parse failures, are passed to
                // exceptionHandler rather than to the LoginCallback; the loading dialog opened
                // above is not closed here.
                exceptionHandler.handle(e)
            }
            return
        }
        initService.getActivity()!!.startActivity(Intent(initService.getActivity(), LoginActivity::class.java))
    }

    /**
     * Only writes these six fields. Unlike login, it sets neither isLogined nor userId, does not
     * call finishAllActivity and does not notify loginCallback.
     */
    fun onLoginSuccess(
        subject: String,
        showId: String,
        accessToken: String,
        refreshToken: String,
        serviceTokens: String,
        source: String) { 
        loginState.subject = subject
        loginState.showId = showId
        loginState.sdkAccessToken = accessToken
        loginState.sdkRefreshToken = refreshToken
        loginState.sdkServiceTokens = serviceTokens
        loginState.loginSource = source;
    }

    /**
     * The {oldPhoneNumber} placeholder in the configured path is replaced with
     * loginState.oldPhone, which login or an earlier rebind set, and the codes and new number go
     * in the query. On status "200" the new number becomes both oldPhone and userName and oldCode
     * is cleared. The stored password is kept, so a later auto login uses the new number with that
     * password.
     */
    fun rebindPhoneNumber(oldVerifyCode: String, newVerifyCode: String, newPhoneNumber:String){
        val rebindPath = urls.getValue(LoginServiceApi.RebindPhone.name).replace("{oldPhoneNumber}",loginState.oldPhone)
        val builder = (baseUrl + rebindPath).toHttpUrlOrNull()!!.newBuilder()
        builder.addQueryParameter("oldVerifyCode", oldVerifyCode)
        builder.addQueryParameter("newVerifyCode", newVerifyCode)
        builder.addQueryParameter("newPhoneNumber",newPhoneNumber)
        var header: Headers = mapOf("Authorization" to "Bearer ${loginState.sdkAccessToken}").toHeaders();
        runBlocking {
            val okHttpWrapper = OkHttpWrapper()
            val url = builder.build().toString()
            val responseString = okHttpWrapper.exchange(url, "POST", "{}", header)
            val code = responseString.split("&&")[0]
            if(code == "200"){
                loginState.oldPhone = newPhoneNumber
                loginState.oldCode = ""
                loginState.userName = newPhoneNumber
                Toast.makeText(initService.getActivity(), "换绑成功", Toast.LENGTH_SHORT).show()
                activityManager.finishAllActivity(mapOf("loginServiceState" to loginState))
            }
            else{
                val json = JSONObject(responseString.split("&&")[1])
                if (json.has("code")) {
                    val errorCode = json.getString("code")
                    when(errorCode) {
                        "-1001" -> {
                            // As in checkVerifyCode, the refresh happens before the message, and
                            // the user must resubmit.
                            getNewToken(loginState.sdkRefreshToken)
                            setErrorMessage(errorCode, "校验失败，请重试")
                        }
                        "-1002" -> {
                            getNewToken(loginState.sdkRefreshToken)
                            setErrorMessage(errorCode, "校验失败，请重试")
                        }
                        "10009" -> setErrorMessage(errorCode, "校验失败：用户不存在")
                        "10003" -> setErrorMessage(errorCode, "校验失败：验证码错误或失效，请重新获取")
                        "10010" -> setErrorMessage(errorCode, "校验失败：手机号已被使用")
                    }
                    return@runBlocking
                }
            }
        }
    }

    /**
     * Failure is detected by a "code" key in the body, not by the status. Codes 10001 and 10003
     * get their own messages and every other code gets a generic one. A body without "code" counts
     * as success: the source becomes "Simba" and login runs with the same phone and password.
     */
    fun register(phoneNumber: String, password: String, verifyCode: String){
        val url = baseUrl + urls.getValue(LoginServiceApi.Register.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf(
            "source" to "Simba",
            "platformId" to phoneNumber,
            "password" to password,
            "payload" to verifyCode,
            "appId" to initService.getClientId()))
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            val responseString = okHttpWrapper.exchange(url, "POST", data, null)
            val json = JSONObject(responseString.split("&&")[1])
            if (json.has("code")) {
                val errorCode = json.getString("code")
                if(errorCode == "10001"){
                    setErrorMessage(errorCode, "手机号已被使用")
                }
                else if(errorCode == "10003"){
                    setErrorMessage(errorCode, "验证码错误或失效")
                }
                else{
                    setErrorMessage(errorCode, "注册失败")
                }
            }
            else{
                loginState.loginSource = "Simba"
                LoadingDialog.show(initService.getActivity(), "正在登录")
                login(phoneNumber,password)
            }
        }

    }

    /**
     * Both outcomes are delivered on the UI thread: success with a null payload, failure with the
     * status string and a fixed message. When getActivity() is null, neither is delivered.
     */
    fun sendVerifyCode(phoneNumber: String, callback: Callback<Any>){
        runBlocking{
            val builder = (baseUrl + urls.getValue(LoginServiceApi.SendVerifyCode.name)).toHttpUrlOrNull()?.newBuilder()
            builder!!.addQueryParameter("phoneNumber", phoneNumber)
            val okHttpWrapper = OkHttpWrapper()
            val url = builder.build().toString()
            var responseString = okHttpWrapper.exchange(url, "POST", "{}",null)
            val code = responseString.split("&&")[0]
            initService.getActivity()!!.runOnUiThread {
                if(code == "200"){
                    Toast.makeText(initService.getActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show()
                    callback.onSucc(null)
                }
                else{
                    callback.onFailed(code, "验证码发送失败，请稍候重试")
                }
            }
        }
    }

    fun setClickVer(isClickVer: Boolean) {
        loginState.isClickVer = isClickVer
    }




    fun setTouristMode(isTouristMode: Boolean) {
        loginState.isTouristMode = isTouristMode
    }


    /**
     * Only stores the callback and opens LoginActivity from the given activity. Saved credentials
     * and the third-party flag are left as they are, so a later loginWithUI still sees them.
     */
    fun switchAccount(activity: Activity, loginCallback: LoginCallback) {
        if(!initService.isSDKInit()){
            loginCallback.fail(
                errorCode = initService.SDK_NOT_INIT,
                errorMessage = "SDK没有完成初始化")
            return
        }
        loginState.loginCallback = loginCallback
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }
    /**
     * Setting isThirdPartLogin makes the next loginWithUI take the third-party branch. Success is
     * reported only when the synchronous refresh returns a non-empty token. On failure,
     * getNewRefreshToken has already opened LoginActivity and loginCallback is not called.
     */
    fun thirdPartLoginSuccess(
        openId: String,
        showId: String
    ) {
        loginState.isLogined = true
        loginState.userId = openId
        loginState.showId = showId
        loginState.isThirdPartLogin = true;
        activityManager.finishAllActivity(mapOf("loginServiceState" to loginState) )
        // The stored refresh token is sent as-is, even when it is empty, and the returned value
        // overwrites it.
        loginState.sdkRefreshToken = getNewRefreshToken(loginState.sdkRefreshToken)
        if(loginState.sdkRefreshToken != ""){
            loginSuccess(createUserResult())
        }
    }
}
