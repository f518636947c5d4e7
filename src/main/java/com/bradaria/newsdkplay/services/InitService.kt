/*
 * Reads the host app's manifest meta-data and the init arguments into the shared sdkConfig,
 * creates the WeChat, QQ pay and TapTap clients, and then marks the SDK as initialised. Other
 * services read that state through the getters and use the string result codes declared at the
 * top. init must run first, because getters that use !! throw until their field has been set.
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.pm.PackageManager

import com.taptap.sdk.TapLoginHelper
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mobileqq.openpay.api.IOpenApi
import com.tencent.mobileqq.openpay.api.OpenApiFactory

import org.json.JSONException

class InitService(
    private val sdkConfig: SDKConfig,
    private val localStorageService: LocalStorageService
) {
    // default failed message
    val SUCCESS = "0"
    val UNKNOWN_ERROR = "1"
    val SDK_NOT_INIT = "2"
    val USER_NOT_LOGIN = "3"
    val JSON_EXCEPTION = "4"
    val UNKNOWN_HOST_EXCEPTION = "5"
    val USERRESULT_IS_NULL = "6"
    val NETWORK_DISCONNECT = "7"

    // pay result code message
    val ORDER_NUMBER_IS_NULL = "3000"
    val PAY_CHECK_FAIL = "3001"
    val QQ_PAY_PARAMETERS_ERROR = "3010"
    val QQ_RESPONSE_IS_NULL = "3011"
    val WECHAT_PAY_FAILED = "3020"
    val WECHAT_PAY_CANCEL = "3021"

    fun init(
        activity: Activity?, sdkLoginHost: String?, sdkPayHost: String?,
        sdkAntiAddictionHost: String?, antiAddictionEnable: Boolean?
    ) {
        // A null activity throws before any field is written, so isSDKInit stays false.
        if (activity == null)
            throw IllegalArgumentException("Activity is null!")
        sdkConfig.activity = activity
        sdkConfig.channel = localStorageService.getMetaData(activity, "bradaria_channel")
        sdkConfig.clientId = localStorageService.getMetaData(activity, "client_id")
        sdkConfig.clientSecret = localStorageService.getMetaData(activity, "client_secret")
        sdkConfig.QQAppId = localStorageService.getMetaDataAsString(activity, "qq_app_id")
        sdkConfig.WeChatAppId = localStorageService.getMetaData(activity, "wechat_app_id")
        sdkConfig.TapTapClientId = localStorageService.getMetaData(activity, "taptap_client_id")
        sdkConfig.sdkLoginHost = sdkLoginHost
        sdkConfig.sdkPayHost = sdkPayHost
        sdkConfig.sdkAntiAddictionHost = sdkAntiAddictionHost
        sdkConfig.antiAddictionEnable = antiAddictionEnable
        sdkConfig.gameVersion = getGameVersion(activity)
        sdkConfig.rating18 = localStorageService.getMetaDataAsBoolean(activity, "rating_18")

        sdkConfig.WeChatApi =
            WXAPIFactory.createWXAPI(
                activity,
                sdkConfig.WeChatAppId,
                true
            )
        sdkConfig.WeChatApi!!.registerApp(sdkConfig.WeChatAppId)

        // 为了 QQ 支付 getInstance
        sdkConfig.QQPayApi = OpenApiFactory.getInstance(activity, sdkConfig.QQAppId)

        // 初始化 TapTap
        if (sdkConfig.TapTapClientId != "") {
            TapLoginHelper.init(activity, sdkConfig.TapTapClientId)
        }

        // Set last, so isSDKInit becomes true only after every step above has finished without
        // throwing; realNameAuth refuses to run until then.
        sdkConfig.isSDKInit = true
    }

    fun isSDKInit(): Boolean {
        return sdkConfig.isSDKInit
    }

    fun getClientId(): String {
        return sdkConfig.clientId
    }

    fun getClientSecret(): String {
        return sdkConfig.clientSecret
    }

    fun getActivity(): Activity? {
        return sdkConfig.activity
    }

    fun getGameVersion(): String {
        return sdkConfig.gameVersion
    }

    fun getWeChatApi(): IWXAPI {
        // Throws NullPointerException while init has not yet created the WeChat API.
        return sdkConfig.WeChatApi!!
    }

    fun setIsBindGuest(isBindGuest: Boolean?) {
        sdkConfig.isBindGuest = isBindGuest
    }

    fun isBindGuest(): Boolean {
        // Throws NullPointerException while sdkConfig.isBindGuest is null.
        return sdkConfig.isBindGuest!!
    }

    fun getQQAppId(): String {
        return sdkConfig.QQAppId
    }

    fun getSDKPayHost(): String? {
        return sdkConfig.sdkPayHost
    }

    fun getSDKLoginHost(): String? {
        return sdkConfig.sdkLoginHost
    }

    fun getAntiAddictionHost(): String? {
        return sdkConfig.sdkAntiAddictionHost
    }

    fun getChannel(): String {
        return sdkConfig.channel
    }

    fun getQQPayApi(): IOpenApi {
        return sdkConfig.QQPayApi!!
    }

    fun setUseLocalTime(use: Boolean) {
        sdkConfig.useLoaclTime = use
    }

    fun getUseLocalTime(): Boolean {
        // Throws NullPointerException while useLoaclTime is null, for example before
        // setUseLocalTime has stored a value.
        return sdkConfig.useLoaclTime!!
    }

    fun getRating18(): Boolean {
        return sdkConfig.rating18
    }

    fun getTapTapClientId(): String {
        return sdkConfig.TapTapClientId
    }

    fun isAntiAddictionEnablen(): Boolean {
        // A null flag counts as enabled: init with antiAddictionEnable null gives true here, and
        // only an explicit false turns it off.
        return if (sdkConfig.antiAddictionEnable == null)
            true
        else
            sdkConfig.antiAddictionEnable!!

    }

    private fun getGameVersion(activity: Activity): String {
        // Stays undefined when the package has no versionName or the package lookup throws
        // NameNotFoundException.
        var gameVersion = "undefined"
        try {
            val packageManager = activity.packageManager
            val info = packageManager.getPackageInfo(activity.packageName, 0)
            gameVersion = info.versionName ?: gameVersion
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return gameVersion
    }
}
