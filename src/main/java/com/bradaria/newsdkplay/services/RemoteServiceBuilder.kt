/*
 * Assembles remote service objects. Each build method first picks a base host, taking
 * InitService's host when it is non-null and a fixed default otherwise. It then fills a fresh map
 * from enum constant names to endpoint paths and hands the host, the map and its collaborators to
 * the service constructor. The methods share no state and can be called in any order, each
 * returning a new service. The legacy anti-addiction builder is the only one that never asks
 * InitService for a host.
 */
package com.bradaria.newsdkplay.services

import com.bradaria.newsdkplay.app.ExceptionHandler
import com.bradaria.sdkplay.activity.SdkActivityManager

/**
 * 构建各个微服务代理的工厂类
 */
class RemoteServiceBuilder {
    /**
     * The builder keeps no fields, so one instance can serve every build call.
     */
    constructor()

    /**
     * Builds a service whose path map holds only the login entry, on the same host and login path
     * as buildLoginService.
     */
    fun buildTapTapService(initService: InitService, loginService: LoginService,
                           exceptionHandler: ExceptionHandler): RemoteService {
        var sdkHost = initService.getSDKLoginHost()
        // Only null triggers the fallback; any other value InitService returns is used as the host
        // unchanged.
        if (sdkHost == null) {
            sdkHost = "https://login.provider.example";
        }
        // Keys are enum constant names such as "Login", so a service must look paths up by those
        // exact strings.
        val loginApi: MutableMap<String, String> = mutableMapOf()
        loginApi[TapTapServiceApi.Login.name] = "/simba-sdk/api/v1/login"
        return TapTapService(sdkHost, loginApi, initService, loginService, exceptionHandler)
    }

    /**
     * Shares the login host lookup and fallback with buildTapTapService but maps all eight login
     * endpoints, and also passes the login state and activity manager on.
     */
    fun buildLoginService(initService: InitService, loginState: LoginServiceState, exceptionHandler: ExceptionHandler,activityManager: SdkActivityManager): RemoteService {
        var sdkHost = initService.getSDKLoginHost()
        if (sdkHost == null) {
            sdkHost = "https://login.provider.example"
        }
        val loginApi: MutableMap<String, String> = mutableMapOf()
        loginApi[LoginServiceApi.Register.name] = "/simba-sdk/api/v1/register"
        loginApi[LoginServiceApi.Login.name] = "/simba-sdk/api/v1/login"
        loginApi[LoginServiceApi.RefreshToken.name] = "/simba-sdk/api/v1/refresh-tokens"
        loginApi[LoginServiceApi.ChangePassword.name] = "/simba-sdk/api/v1/change-password"
        loginApi[LoginServiceApi.SendVerifyCode.name] = "/simba-sdk/api/v1/send-verify-code"
        loginApi[LoginServiceApi.CheckVerifyCode.name] = "/simba-sdk/api/v1/check-verify-code"
        // Unlike the other paths, this one carries an {oldPhoneNumber} segment instead of being
        // fully fixed.
        loginApi[LoginServiceApi.RebindPhone.name] = "/simba-sdk/api/v1/users/{oldPhoneNumber}/rebind-phone"
        loginApi[LoginServiceApi.BindGuestUser.name] = "/simba-sdk/api/v1/bind-guest-user"

        return LoginService(sdkHost, loginApi, initService, loginState, exceptionHandler,activityManager)
    }

    /**
     * Reads its host from the pay host setting rather than the login host, and passes the payment
     * config into the service.
     */
    fun buildPayServiceNew(payConfigNew: PayConfigNew, initService: InitService,
                           loginService: LoginService): RemoteService {
        var sdkPayHost = initService.getSDKPayHost()

        if (sdkPayHost == null) {
            sdkPayHost = "https://pay.provider.example"
        }
        val payServiceApi: MutableMap<String, String> = mutableMapOf()
        payServiceApi[PayServiceApiNew.PayableStatus.name] = "/api/v1/users/pay/validation"
        payServiceApi[PayServiceApiNew.Pay.name] = "/api/v1/pay/orders"
        // This path ends in a slash, unlike the validation and order paths above it.
        payServiceApi[PayServiceApiNew.QueryOrderState.name] = "/api/v1/orders/paystatus/"

        return PayServiceNew(sdkPayHost, payServiceApi, payConfigNew, initService, loginService)
    }

    /**
     * Takes its host from InitService's anti-addiction host, falling back to a fixed default when
     * that is null.
     */
    fun buildAntiAddictionServiceNew(antiAddictionNewConfig: AntiAddictionNewConfig, initService: InitService,
                                     loginService: LoginService): RemoteService {
        var sdkAntiAddictionHost = initService.getAntiAddictionHost()

        if (sdkAntiAddictionHost == null) {
            sdkAntiAddictionHost = "https://anti-addiction.provider.example"
        }
        val antiAddictionServiceApi: MutableMap<String, String> = mutableMapOf()
        antiAddictionServiceApi[AntiAddictionServiceNewApi.RealNameAuth.name] = "/api/v1/authentication/check"
        antiAddictionServiceApi[AntiAddictionServiceNewApi.CheckRealNameAuth.name] = "/api/v1/authentication"
        antiAddictionServiceApi[AntiAddictionServiceNewApi.Heartbeats.name] = "/api/v1/heartbeats"

        return AntiAddictionServiceNew(sdkAntiAddictionHost, antiAddictionServiceApi, antiAddictionNewConfig,
            initService, loginService)
    }

    /**
     * The host is fixed here, so the InitService setting cannot redirect these three endpoints.
     */
    fun buildAntiAddictionService(antiAddictionConfig: AntiAddictionConfig, initService: InitService,
                                  loginService: LoginService): RemoteService {
        val sdkAntiAddictionHost = "https://legacy-auth.provider.example";
        val antiAddictionServiceApi: MutableMap<String, String> = mutableMapOf()
        antiAddictionServiceApi[AntiAddictionServiceApi.RealNameAuth.name] = "/maple/notoken/realname/auth"
        antiAddictionServiceApi[AntiAddictionServiceApi.RealNameAuthStatus.name] = "/maple/notoken/realname/auth/status"
        antiAddictionServiceApi[AntiAddictionServiceApi.HolidayCheck.name] = "/maple/notoken/realname/holiday/check"

        return AntiAddictionService(sdkAntiAddictionHost, antiAddictionServiceApi, antiAddictionConfig, initService, loginService)
    }
}
