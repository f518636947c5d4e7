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

class LoginService(baseUrl: String, urls: Map<String, String>, private val initService: InitService, private val loginState: LoginServiceState, private val exceptionHandler: ExceptionHandler, private val activityManager: SdkActivityManager) : RemoteService(baseUrl, urls) {

    private fun createUserResult(): UserResult { 
        return UserResult(userId = loginState.getUserId(), showId = loginState.getShowId(), subject = loginState.getSubject(), loginSource = loginState.getLoginSource(), sdkAccessToken = loginState.getSdkAccessToken(), sdkRefreshToken = loginState.getSdkRefreshToken(), sdkServiceTokens = loginState.getSdkServiceTokens());
    }

    private fun getNewRefreshToken(refreshToken: String):String {
        val url = baseUrl + urls.getValue(LoginServiceApi.RefreshToken.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf("refreshToken" to refreshToken, "appId" to initService.getClientId()))
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            var str = okHttpWrapper.exchange(url, "POST", data, null)
            // the response is "<status>&&<json body>"
            val code = str.split("&&")[0]
            val json = JSONObject(str.split("&&")[1])
            if(code == "200"){
                val newRefreshToken = json.getString("refreshToken")
                val newAccessToken = json.getString("accessToken")
                val newServiceTokens = JSONObject(json.getString("serviceTokens")).toString()
                loginState.setSdkRefreshToken(newRefreshToken)
                loginState.setSdkAccessToken(newAccessToken)
                loginState.setSdkServiceTokens(newServiceTokens)
                activityManager.finishAllActivity(mapOf("loginServiceState" to loginState))
            }
            else{
                loginState.setSdkRefreshToken("")
                Toast.makeText(initService.getActivity(), "登录过期，请重新登陆",  Toast.LENGTH_SHORT).show()
                initService.getActivity()!!.startActivity(Intent(initService.getActivity(), LoginActivity::class.java))
            }
        }
        return loginState.getSdkRefreshToken()
    }

    internal fun getNewToken(refreshToken: String){
        val url = baseUrl + urls.getValue(LoginServiceApi.RefreshToken.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf("refreshToken" to refreshToken, "appId" to initService.getClientId()))
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            var str = okHttpWrapper.exchange(url, "POST", data, null)
            val code = str.split("&&")[0]
            val json = JSONObject(str.split("&&")[1])
            if(code == "200"){
                val newRefreshToken = json.getString("refreshToken")
                val newAccessToken = json.getString("accessToken")
                val newServiceTokens = JSONObject(json.getString("serviceTokens")).toString()
                loginState.setSdkRefreshToken(newRefreshToken)
                loginState.setSdkAccessToken(newAccessToken)
                loginState.setSdkServiceTokens(newServiceTokens)
            }
        }

    }

    private fun loginSuccess(userResult: UserResult?) {
        if (userResult == null) {
            val errorCode = initService.getUSERRESULT_IS_NULL()
            var errorMessage = "返回用户信息为空"
            val loginCallback = loginState.getLoginCallback()
            loginCallback!!.fail(errorCode, errorMessage)
        } else {
            if (loginState.isAutoLogin()) {
                // report the login after a short delay unless the user chose to switch accounts
                GlobalScope.launch {
                    delay(2000)
                    if (loginState.isAutoLogin()) {
                        LoadingDialog.close()
                        initService.getActivity()?.runOnUiThread {
                            loginState.getLoginCallback()!!.success(initService.getSUCCESS(), userResult)
                        }
                    }
                }
                LoadingDialog.setText("点击切换")
                LoadingDialog.getView()?.setOnClickListener {
                    loginState.setAutoLogin(false)
                    LoadingDialog.close()
                    SwitchAccountDialog.InitDialog(initService.getActivity()!!).show()
                }
            } else {
                LoadingDialog.close()
                initService.getActivity()?.runOnUiThread() {
                    val loginCallback = loginState.getLoginCallback()
                    loginCallback!!.success(initService.getSUCCESS(), userResult)
                }
            }
        }
    }

    internal fun setErrorMessage(errorCode: String, errorMessage: String) {
        initService.getActivity()?.runOnUiThread(Runnable {
            val loginCallback = loginState.getLoginCallback()
            loginCallback?.fail(errorCode, errorMessage)
            LoadingDialog.close()
        })
    }

    fun bindGuestUser(activity: Activity, bindGuestCallback: BindGuestCallback) {
        loginState.setBindGuestCallback(bindGuestCallback)
        val intent = Intent()
        intent.setClass(activity, BindGuestActivity::class.java)
        initService.getActivity()!!.startActivity(intent)
    }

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
                loginState.setUserName(phoneNumber)
                loginState.setUserPassword(newPassword)
                loginState.setLoginSource("Simba")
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


    fun checkVerifyCode(phoneNumber: String, verifyCode: String, activity: Activity) {
        runBlocking{
            val builder = (baseUrl + urls.getValue(LoginServiceApi.CheckVerifyCode.name)).toHttpUrlOrNull()?.newBuilder()
            builder!!.addQueryParameter("phoneNumber", phoneNumber)
            builder.addQueryParameter("verifyCode", verifyCode)
            var header: Headers = mapOf("Authorization" to "Bearer ${loginState.getSdkAccessToken()}").toHeaders()
            val okHttpWrapper = OkHttpWrapper()
            val url = builder.build().toString()
            var responseString = okHttpWrapper.exchange(url, "POST", "{}", header)
            val code = responseString.split("&&")[0]
            if(code == "200"){
                loginState.setOldCode(verifyCode)
                loginState.setClickVer(false)
                var intent = Intent(activity, ModifyBindEnsureActivity::class.java)
                activity.startActivity(intent)
            }
            else{
                val json = JSONObject(responseString.split("&&")[1])
                if (json.has("code")) {
                    val errorCode = json.getString("code")
                    when(errorCode) {
                        "-1001" -> {
                            getNewToken(loginState.getSdkRefreshToken())
                            setErrorMessage(errorCode, "校验失败，请重试")
                        }
                        "-1002" -> {
                            getNewToken(loginState.getSdkRefreshToken())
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
        return loginState.getBindGuestCallback()
    }

    fun getDeviceId():String {
        return loginState.getDeviceId()
    }


    fun getLoginCallback(): LoginCallback? {
        return loginState.getLoginCallback()
    }

    fun getLoginSource(): String {
        return loginState.getLoginSource()
    }

    fun setLoginSource(source: String) {
        loginState.setLoginSource(source)
    }

    fun getNewToken(refreshToken: String, callback: GetNewTokenCallBack){
        val url = baseUrl + urls.getValue(LoginServiceApi.RefreshToken.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf("refreshToken" to refreshToken, "appId" to initService.getClientId()))
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            var str = okHttpWrapper.exchange(url, "POST", data, null)
            val json = JSONObject(str.split("&&")[1])
            var code = str.split("&&")[0]
            if(code == "200"){
                val newRefreshToken = json.getString("refreshToken")
                val newAccessToken = json.getString("accessToken")
                val newServiceTokens = JSONObject(json.getString("serviceTokens")).toString()
                loginState.setSdkRefreshToken(newRefreshToken)
                loginState.setSdkAccessToken(newAccessToken)
                loginState.setSdkServiceTokens(newServiceTokens)
                activityManager.finishAllActivity(mapOf("loginServiceState" to loginState))
                callback.success(
                    TokenResult(
                    subject = loginState.getSubject(),
                    sdkAccessToken = loginState.getSdkAccessToken(),
                    sdkRefreshToken = loginState.getSdkRefreshToken(),
                    sdkServiceToken = loginState.getSdkServiceTokens()
                ))
            }
            else{
                callback.fail(code, str.split("&&")[1])
            }
        }
    }

    fun getOldCode(): String {
        return loginState.getOldCode()
    }

    fun getOldPhone(): String {
        return loginState.getOldPhone()
    }

    fun getQQLogin():Boolean {
        return loginState.getQQLogin()
    }

    fun getSDKAccessToken():String {
        return loginState.getSdkAccessToken()
    }

    fun getSDKServiceTokens():String {
        return loginState.getSdkServiceTokens()
    }

    fun getTapTapLogin():Boolean {
        return loginState.getTapTapLogin()
    }

    fun getTouristLogin():Boolean {
        return loginState.getTouristLogin()
    }

    fun getUseNewRealnameAuth(): Boolean {
        return loginState.getUseNewRealnameAuth()
    }

    fun setUseNewRealnameAuth(userNewService: Boolean) {
        loginState.setUseNewRealnameAuth(userNewService)
    }

    fun getUserId(): String {
        return loginState.getUserId()
    }

    fun getWXLogin(): Boolean {
        return loginState.getWXLogin()
    }

    fun guestBindRegister(phoneNumber: String, password: String, verifyCode: String) {
        val url = baseUrl + urls.getValue(LoginServiceApi.BindGuestUser.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf(
            "deviceId" to loginState.getDeviceId(),
            "source" to "Simba",
            "platformId" to phoneNumber,
            "password" to password,
            "appId" to initService.getClientId(),
            "payload" to verifyCode))
        var header: Headers = mapOf("Authorization" to "Bearer ${loginState.getSdkAccessToken()}").toHeaders()
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            var responseString = okHttpWrapper.exchange(url, "POST", data, header)
            val code = responseString.split("&&")[0]
            if(code == "200"){
                loginState.setLoginSource("Simba")
                LoadingDialog.show(initService.getActivity(), "正在登录")
                login(phoneNumber, password)
            }
            else{
                val json = JSONObject(responseString.split("&&")[1])
                if (json.has("code")) {
                    val errorCode = json.getString("code")
                    when(errorCode) {
                        "-1001" -> {
                            getNewToken(loginState.getSdkRefreshToken())
                            initService.getActivity()!!.runOnUiThread {
                                Toast.makeText(initService.getActivity(), "绑定失败，请重试", Toast.LENGTH_LONG).show()
                            }
                        }
                        "-1002" -> {
                            getNewToken(loginState.getSdkRefreshToken())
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
                LoadingDialog.close()
            }
        }
    }

    fun guestRegister(userName: String, password: String) {
        val url = baseUrl + urls.getValue(LoginServiceApi.Register.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf(
            "source" to loginState.getLoginSource(),
            "platformId" to userName,
            "password" to password,
            "appId" to initService.getClientId()))
        runBlocking{
            val okHttpWrapper = OkHttpWrapper()
            var responseString = okHttpWrapper.exchange(url, "POST", data, null)
            val json = JSONObject(responseString.split("&&")[1])
            if (json.has("code")) {
                val errorCode = json.getString("code")
                initService.getActivity()!!.runOnUiThread() {
                    when(errorCode) {
                        "10001", "10004" -> {
                            LoadingDialog.close()
                            setErrorMessage(errorCode, "该设备已被其他账号绑定，无法继续使用游客登录")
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
        return loginState.isClickVer()
    }

    fun isLogined(): Boolean {
        return loginState.isLogined()
    }

    fun isThirdPartLogin(): Boolean {
        return loginState.isThirdPartLogin()
    }

    fun isTouristMode(): Boolean {
        return loginState.isTouristMode()
    }
    fun login(userName: String, password: String) {
        loginState.setTouristMode(userName.contains("guest"))
        val url = baseUrl + urls.getValue(LoginServiceApi.Login.name)
        val data = jacksonObjectMapper().writeValueAsString(mapOf(
            "source" to loginState.getLoginSource(),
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
                        loginState.setUserName("")
                        loginState.setUserPassword("")
                        activityManager.finishAllActivity(mapOf("loginServiceState" to loginState))
                        initService.getActivity()!!.startActivity(Intent(initService.getActivity(), LoginActivity::class.java))
                    }
                }
                return@runBlocking
            }
            else{
                val subject = json.getString("subject")
                val refreshToken = json.getString("refreshToken")
                val accessToken = json.getString("accessToken")
                val serviceTokens = JSONObject(json.getString("serviceTokens")).toString()
                val payload = JSONObject(json.getString("payload"))
                if(payload.has("deviceId")){
                    loginState.setDeviceId(payload.getString("deviceId"))
                }
                if(payload.has("showId")){
                    loginState.setShowId(payload.getString("showId"))
                }
                loginState.setUserId(subject.split("_")[1])
                loginState.setSubject(subject)
                loginState.setSdkRefreshToken(refreshToken)
                loginState.setSdkAccessToken(accessToken)
                loginState.setSdkServiceTokens(serviceTokens)
                loginState.setUserName(userName)
                loginState.setUserPassword(password)
                loginState.setOldPhone(userName)
                loginState.setThirdPartLogin(false)
                loginState.setLogined(true)
                activityManager.finishAllActivity(mapOf("loginServiceState" to loginState))
                loginSuccess(createUserResult())

            }
        }
    }

    fun loginWithUI(activity: Activity, loginCallback: LoginCallback) {
        if(!initService.isSDKInit()){
            loginCallback.fail(
                errorCode = initService.getSDK_NOT_INIT(),
                errorMessage = "SDK没有完成初始化")
            return
        }
        loginState.setLoginCallback(loginCallback)
        if (loginState.isThirdPartLogin()) {
            LoadingDialog.show(activity, "正在登录")
            loginState.setAutoLogin(true)
            this@LoginService.thirdPartLoginSuccess(
                openId = loginState.getUserId(),
                showId = loginState.getShowId()
            )
            return
        }
        val userName: String = loginState.getUserName()
        val password: String = loginState.getUserPassword()
        if (userName != "" && password != "") {
            LoadingDialog.show(activity, "正在登录")
            loginState.setAutoLogin(true)
            try {
                this@LoginService.login(userName, password)
            } catch (e: Exception) {
                exceptionHandler.handle(e)
            }
            return
        }
        initService.getActivity()!!.startActivity(Intent(initService.getActivity(), LoginActivity::class.java))
    }

    fun onLoginSuccess(
        subject: String,
        showId: String,
        accessToken: String,
        refreshToken: String,
        serviceTokens: String,
        source: String) { 
        loginState.setSubject(subject)
        loginState.setShowId(showId)
        loginState.setSdkAccessToken(accessToken)
        loginState.setSdkRefreshToken(refreshToken)
        loginState.setSdkServiceTokens(serviceTokens)
        loginState.setLoginSource(source);
    }

    fun rebindPhoneNumber(oldVerifyCode: String, newVerifyCode: String, newPhoneNumber:String){
        val url = urls.getValue(LoginServiceApi.RebindPhone.name).replace("{oldPhoneNumber}",loginState.getOldPhone())
        val builder = (baseUrl + url).toHttpUrlOrNull()!!.newBuilder()
        builder.addQueryParameter("oldVerifyCode", oldVerifyCode)
        builder.addQueryParameter("newVerifyCode", newVerifyCode)
        builder.addQueryParameter("newPhoneNumber",newPhoneNumber)
        var header: Headers = mapOf("Authorization" to "Bearer ${loginState.getSdkAccessToken()}").toHeaders();
        runBlocking {
            val okHttpWrapper = OkHttpWrapper()
            val url_ = builder.build().toString()
            val responseString = okHttpWrapper.exchange(url_, "POST", "{}", header)
            val code = responseString.split("&&")[0]
            if(code == "200"){
                loginState.setOldPhone(newPhoneNumber)
                loginState.setOldCode("")
                loginState.setUserName(newPhoneNumber)
                Toast.makeText(initService.getActivity(), "换绑成功", Toast.LENGTH_SHORT).show()
                activityManager.finishAllActivity(mapOf("loginServiceState" to loginState))
            }
            else{
                val json = JSONObject(responseString.split("&&")[1])
                if (json.has("code")) {
                    val errorCode = json.getString("code")
                    when(errorCode) {
                        "-1001" -> {
                            getNewToken(loginState.getSdkRefreshToken())
                            setErrorMessage(errorCode, "校验失败，请重试")
                        }
                        "-1002" -> {
                            getNewToken(loginState.getSdkRefreshToken())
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
            }
            else{
                loginState.setLoginSource("Simba")
                LoadingDialog.show(initService.getActivity(), "正在登录")
                login(phoneNumber,password)
            }
        }

    }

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
        loginState.setClickVer(isClickVer)
    }




    fun setTouristMode(isTouristMode: Boolean) {
        loginState.setTouristMode(isTouristMode)
    }


    fun switchAccount(activity: Activity, loginCallback: LoginCallback) {
        if(!initService.isSDKInit()){
            loginCallback.fail(
                errorCode = initService.getSDK_NOT_INIT(),
                errorMessage = "SDK没有完成初始化")
            return
        }
        loginState.setLoginCallback(loginCallback)
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }
    fun thirdPartLoginSuccess(
        openId: String,
        showId: String
    ) {
        loginState.setLogined(true)
        loginState.setUserId(openId)
        loginState.setShowId(showId)
        loginState.setThirdPartLogin(true);
        activityManager.finishAllActivity(mapOf("loginServiceState" to loginState) )
        loginState.setSdkRefreshToken(getNewRefreshToken(loginState.getSdkRefreshToken()))
        if(loginState.getSdkRefreshToken() != ""){
            loginSuccess(createUserResult())
        }
    }
}
