package com.bradaria.newsdkplay.services

import android.app.Activity
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mobileqq.openpay.api.IOpenApi

/**
 * Equality and hashCode cover every constructor property, Activity and API instances included. All
 * are var, so changing one after storing in a hashed collection breaks lookup. No defaults exist,
 * so every argument must be passed.
 */
data class SDKConfig(
    var activity: Activity?,
    var channel: String,
    var clientId: String,
    var clientSecret: String,
    var sdkLoginHost: String?,//登录地址（可空）
    var sdkPayHost: String?,//支付地址（可空）
    var sdkAntiAddictionHost: String?,//防沉迷地址（可空）
    var isBindGuest: Boolean?,//绑定游客
    var antiAddictionEnable: Boolean?,//是否开启防沉迷
    var gameVersion: String,//版本号
    var useLoaclTime: Boolean?, // 是否使用本地时间

    var rating18: Boolean,
    //appid配置区域
    /****************************************************************************/
    var QQAppId: String, // QQ|QZone 分享、QQ登录、QQ支付 参数
    var WeChatAppId: String,// WeChat 分享、微信登录、微信支付 参数
    var TapTapClientId: String,// TapTap 分享、TapTap登录、TapTap支付 参数
    /****************************************************************************/


    var WeChatApi: IWXAPI?,// WeChat 实例
    var QQPayApi: IOpenApi?,// QQpay 实例
    var isSDKInit: Boolean,
)
