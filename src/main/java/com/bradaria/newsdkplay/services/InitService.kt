package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.pm.PackageManager

import com.taptap.sdk.TapLoginHelper
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mobileqq.openpay.api.IOpenApi
import com.tencent.mobileqq.openpay.api.OpenApiFactory

import org.json.JSONException

/**
 * init must run first, because getWeChatApi and getQQPayApi rely on the APIs it creates.
 */
class InitService(
    private val sdkConfig: SDKConfig,
    private val localStorageService: LocalStorageService
) {
    // default failed message
    val SUCCESS = "0"
    /**
     * General result codes, passed as strings to the fail callbacks.
     */
    val UNKNOWN_ERROR = "1"
    val SDK_NOT_INIT = "2"
    val USER_NOT_LOGIN = "3"
    val JSON_EXCEPTION = "4"
    val UNKNOWN_HOST_EXCEPTION = "5"
    val USERRESULT_IS_NULL = "6"
    val NETWORK_DISCONNECT = "7"

    // pay result code message
    val ORDER_NUMBER_IS_NULL = "3000"
    /**
     * Pay codes sit in the 3000 range: 300x general, 301x QQ, 302x WeChat.
     */
    val PAY_CHECK_FAIL = "3001"
    val QQ_PAY_PARAMETERS_ERROR = "3010"
    val QQ_RESPONSE_IS_NULL = "3011"
    val WECHAT_PAY_FAILED = "3020"
    val WECHAT_PAY_CANCEL = "3021"

    fun init(
        activity: Activity?, sdkLoginHost: String?, sdkPayHost: String?,
        sdkAntiAddictionHost: String?, antiAddictionEnable: Boolean?
    ) {
        // A null activity throws before anything is stored, so the SDK stays uninitialised.
        if (activity == null)
            throw IllegalArgumentException("Activity is null!")
        sdkConfig.setActivity(activity)
        sdkConfig.setChannel(localStorageService.getMetaData(activity, "bradaria_channel"))
        sdkConfig.setClientId(localStorageService.getMetaData(activity, "client_id"))
        sdkConfig.setClientSecret(localStorageService.getMetaData(activity, "client_secret"))
        sdkConfig.setQQAppId(localStorageService.getMetaDataAsString(activity, "qq_app_id"))
        sdkConfig.setWeChatAppId(localStorageService.getMetaData(activity, "wechat_app_id"))
        sdkConfig.setTapTapClientId(localStorageService.getMetaData(activity, "taptap_client_id"))
        sdkConfig.setSdkLoginHost(sdkLoginHost)
        sdkConfig.setSdkPayHost(sdkPayHost)
        sdkConfig.setSdkAntiAddictionHost(sdkAntiAddictionHost)
        sdkConfig.setAntiAddictionEnable(antiAddictionEnable)
        sdkConfig.setGameVersion(getGameVersion(activity))
        sdkConfig.setRating18(localStorageService.getMetaDataAsBoolean(activity, "rating_18"))

        sdkConfig.setWeChatApi(
            WXAPIFactory.createWXAPI(
                activity,
                sdkConfig.getWeChatAppId(),
                true
            )
        )
        // Registers under the same app id the API was created with.
        sdkConfig.getWeChatApi()!!.registerApp(sdkConfig.getWeChatAppId())

        // 为了 QQ 支付 getInstance
        sdkConfig.setQQPayApi(OpenApiFactory.getInstance(activity, sdkConfig.getQQAppId()))

        // 初始化 TapTap
        if (sdkConfig.getTapTapClientId() != "") {
            // TapTap is initialised only when a client id was configured.
            TapLoginHelper.init(activity, sdkConfig.getTapTapClientId())
        }

        // Set last, so isSDKInit is true only after every step above has run without throwing.
        sdkConfig.setSDKInit(true)
    }

    fun isSDKInit(): Boolean {
        return sdkConfig.isSDKInit()
    }

    fun getClientId(): String {
        return sdkConfig.getClientId()
    }

    fun getClientSecret(): String {
        return sdkConfig.getClientSecret()
    }

    fun getActivity(): Activity {
        return sdkConfig.getActivity()
    }

    fun getGameVersion(): String {
        return sdkConfig.getGameVersion()
    }

    fun getWeChatApi(): IWXAPI {
        return sdkConfig.getWeChatApi()!!
    }

    fun setIsBindGuest(isBindGuest: Boolean?) {
        sdkConfig.setBindGuest(isBindGuest)
    }

    fun isBindGuest(): Boolean {
        // Throws if the flag was never set or was set to null.
        return sdkConfig.isBindGuest()!!
    }

    fun getQQAppId(): String {
        return sdkConfig.getQQAppId()
    }

    fun getSDKPayHost(): String? {
        return sdkConfig.getSdkPayHost()
    }

    fun getSDKLoginHost(): String? {
        return sdkConfig.getSdkLoginHost()
    }

    fun getAntiAddictionHost(): String? {
        return sdkConfig.getSdkAntiAddictionHost()
    }

    fun getChannel(): String {
        return sdkConfig.getChannel()
    }

    fun getQQPayApi(): IOpenApi {
        return sdkConfig.getQQPayApi()!!
    }

    fun setUseLocalTime(use: Boolean) {
        sdkConfig.setUseLoaclTime(use)
    }

    fun getUseLocalTime(): Boolean {
        // Throws until setUseLocalTime has been called.
        return sdkConfig.getUseLoaclTime()!!
    }

    fun getRating18(): Boolean {
        return sdkConfig.getRating18()
    }

    fun getTapTapClientId(): String {
        return sdkConfig.getTapTapClientId()
    }

    fun isAntiAddictionEnablen(): Boolean {
        // A null setting, as when init received none, counts as enabled.
        return if (sdkConfig.getAntiAddictionEnable() == null)
            true
        else
            sdkConfig.getAntiAddictionEnable()!!

    }

    private fun getGameVersion(activity: Activity): String {
        // "undefined" is returned when the package info cannot be read.
        var gameVersion = "undefined"
        try {
            val packageManager = activity.packageManager
            val info = packageManager.getPackageInfo(activity.packageName, 0)
            gameVersion = info.versionName
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return gameVersion
    }
}
