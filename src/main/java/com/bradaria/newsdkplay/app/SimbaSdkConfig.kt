package com.bradaria.newsdkplay.app

//定義了初始化的參數，如下
/*
* 1.登入 host
* 2.支付 host
* 3.防沉迷 host
* 4.是否啟用防沉迷
* */
data class SimbaSdkConfig(
    val sdkLoginHost: String?,
    val sdkPayHost: String?,
    val sdkAntiAddictionHost: String?,
    val antiAddictionEnable: Boolean
)
