/*
 * Implements the SDK's public API as a single shared instance that builds and owns every service.
 * init creates local storage and the init service from stored config, then initServices builds the
 * login, anti-addiction, pay and TapTap services through RemoteServiceBuilder, each getting the
 * init and login services it depends on. API methods then delegate straight to those services;
 * only payV2 catches exceptions, routing them to the pay exception handler. The accessors let
 * handlers and runnables reach the services, e.g. the exception runnables read error codes from
 * initService().
 */
package com.bradaria.newsdkplay.app

import android.app.Activity

import com.fasterxml.jackson.core.JsonProcessingException
import com.bradaria.newsdkplay.info.PayInfoNew
import com.bradaria.newsdkplay.services.AntiAddictionConfig
import com.bradaria.newsdkplay.services.AntiAddictionNewConfig
import com.bradaria.newsdkplay.services.AntiAddictionService
import com.bradaria.newsdkplay.services.AntiAddictionServiceNew
import com.bradaria.newsdkplay.services.InitService
import com.bradaria.newsdkplay.services.LocalStorageService
import com.bradaria.newsdkplay.services.LoginService
import com.bradaria.newsdkplay.services.LoginServiceState
import com.bradaria.newsdkplay.services.PayConfigNew
import com.bradaria.newsdkplay.services.PayServiceNew
import com.bradaria.newsdkplay.services.RemoteServiceBuilder
import com.bradaria.newsdkplay.services.SDKConfig
import com.bradaria.newsdkplay.services.TapTapService
import com.bradaria.sdkplay.activity.SdkActivityManager
import com.bradaria.sdkplay.activity.SdkActivityManagerProxy
import com.bradaria.sdkplay.view.FirstPrivacyPolicyDialog

class SDKServicesManager private constructor() : SimbaSdkAPI {
    //service
    private lateinit var localStorageService: LocalStorageService
    /**
     * These fields are all lateinit: touching any before init has run throws
     * UninitializedPropertyAccessException, so init must be the first call into this class.
     */
    private lateinit var remoteServiceBuilder: RemoteServiceBuilder
    private lateinit var initService: InitService
    private lateinit var loginService: LoginService
    private lateinit var taptapService: TapTapService
    private lateinit var antiAddictionService: AntiAddictionService
    private lateinit var antiAddictionServiceNew: AntiAddictionServiceNew
    private lateinit var payServiceNew: PayServiceNew

    //util
    private lateinit var activityManager: SdkActivityManager

    //exception handler
    private lateinit var exceptionHandler: ExceptionHandler
    private lateinit var payExceptionHandler: PayExceptionHandler

    /**
     * Order matters: the init service needs the stored SDKConfig and local storage, and must be
     * initialised with the activity and hosts before initServices builds services that take it. A
     * null config passes null for every host and for the anti-addiction flag.
     */
    override fun init(currentActivity: Activity?, config: SimbaSdkConfig?) {
        localStorageService = LocalStorageService(currentActivity)
        val sdkConfig: SDKConfig = localStorageService.getSDKConfig()
        initService = InitService(sdkConfig, localStorageService)

        initService.init(
            currentActivity,
            config?.sdkLoginHost,
            config?.sdkPayHost,
            config?.sdkAntiAddictionHost,
            config?.antiAddictionEnable
        )

        // Builds the remaining services now that initService is ready.
        instance.initServices()
    }

    private fun initServices() {
        activityManager = SdkActivityManagerProxy(localStorageService)

        val loginServiceState: LoginServiceState = localStorageService.getLoginServiceState()
        remoteServiceBuilder = RemoteServiceBuilder()

        // Built first because the login and TapTap services both take it.
        exceptionHandler = InitServicesExceptionHandler(this, loginServiceState)
        // The builder's results are cast to concrete types; a different returned type would throw
        // ClassCastException here.
        loginService = remoteServiceBuilder.buildLoginService(
            initService,
            loginServiceState,
            exceptionHandler,
            activityManager
        ) as LoginService
        // The login service is built before the anti-addiction and pay services because each takes
        // it as an argument.
        val antiAddictionConfig: AntiAddictionConfig = localStorageService.getAntiAddictionConfig()
        antiAddictionService = remoteServiceBuilder.buildAntiAddictionService(
            antiAddictionConfig,
            initService,
            loginService
        ) as AntiAddictionService
        val antiAddictionNewConfig: AntiAddictionNewConfig =
            localStorageService.getAntiAddictionNewConfig()
        antiAddictionServiceNew = remoteServiceBuilder.buildAntiAddictionServiceNew(
            antiAddictionNewConfig,
            initService,
            loginService
        ) as AntiAddictionServiceNew

        // Assigned here so payV2 can route failures through it; it reaches the pay callback via
        // this manager's payServiceNew().
        payExceptionHandler = InitServicesPayExceptionHandler(this)
        val payConfigNew: PayConfigNew = localStorageService.getPayConfigNew()
        payServiceNew = remoteServiceBuilder.buildPayServiceNew(
            payConfigNew,
            initService,
            loginService
        ) as PayServiceNew
        taptapService = remoteServiceBuilder.buildTapTapService(
            initService,
            loginService,
            exceptionHandler
        ) as TapTapService
    }

    /**
     * Forwarded to the init service, which owns the time setting.
     */
    override fun useLocalTime(useLocalTime: Boolean) {
        initService.setUseLocalTime(useLocalTime)
    }

    override fun bindGuestUser(
        currentActivity: Activity,
        bindGuestCallback: BindGuestCallback?
    ) {
        loginService.bindGuestUser(currentActivity, bindGuestCallback!!)
    }

    /**
     * Declared for Java callers; Kotlin does not check exceptions, so these propagate from the
     * login service to the caller uncaught.
     */
    @Throws(JsonProcessingException::class, InterruptedException::class)
    override fun getNewToken(refreshToken: String, getNewTokenCallBack: GetNewTokenCallBack?) {
        loginService.getNewToken(refreshToken, getNewTokenCallBack!!)
    }

    @Throws(InterruptedException::class)
    override fun holidayCheck(holidayCheckCallback: HolidayCheckCallback?) {
        antiAddictionService.holidayCheck(holidayCheckCallback!!)
    }

    override fun login(currentActivity: Activity, loginCallback: LoginCallback?) {
        loginService.loginWithUI(currentActivity, loginCallback!!)
    }

    override fun newRealNameAuth(
        currentActivity: Activity,
        userId: String,
        callback: NewRealNameAuthCallback?
    ) {
        antiAddictionServiceNew.checkRealNameAuth(currentActivity, userId, callback!!)
    }

    override fun payV2(currentActivity: Activity, payInfo: PayInfoNew, payCallback: PayCallback?) {
        // Exceptions thrown by the pay service are not rethrown; the handler posts a runnable that
        // reports them through the pay callback on the UI thread and closes the pay activity.
        try {
            payServiceNew.payV2(currentActivity, payInfo, payCallback!!)
        } catch (ex: Exception) {
            payExceptionHandler.handle(ex)
        }
    }

    @Throws(JsonProcessingException::class, InterruptedException::class)
    override fun realNameAuth(
        currentActivity: Activity,
        userId: String,
        callback: RealNameAuthCallback?
    ) {
        antiAddictionService.realNameAuth(currentActivity, userId, callback!!)
    }

    override fun showPrivacyPolicyDialog(
        currentActivity: Activity,
        firstPrivacyPolicyCallBack: FirstPrivacyPolicyCallBack
    ) {
        // Needs no init, unlike the other API methods, since it uses only the dialog.
        FirstPrivacyPolicyDialog.showDialog(currentActivity, firstPrivacyPolicyCallBack)
    }

    override fun switchAccount(currentActivity: Activity, loginCallback: LoginCallback?) {
        loginService.switchAccount(currentActivity, loginCallback!!)
    }

    /**
     * Accessors for handlers and runnables; each returns a lateinit field and so also throws
     * before init.
     */
    fun antiAddictionServiceNew(): AntiAddictionServiceNew {
        return antiAddictionServiceNew
    }

    fun antiAddictionService(): AntiAddictionService {
        return antiAddictionService
    }

    fun exceptionHandler(): ExceptionHandler {
        return exceptionHandler
    }

    fun initService(): InitService {
        return initService
    }

    fun loginService(): LoginService {
        return loginService
    }

    fun payExceptionHandler(): PayExceptionHandler {
        return payExceptionHandler
    }

    fun payServiceNew(): PayServiceNew {
        return payServiceNew
    }

    fun taptapService(): TapTapService {
        return taptapService
    }

    companion object {
        @JvmStatic
        val instance: SDKServicesManager = SDKServicesManager()
    }
}
