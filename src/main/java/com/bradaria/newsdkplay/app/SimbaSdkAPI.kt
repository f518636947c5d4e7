package com.bradaria.newsdkplay.app

import android.app.Activity
import com.fasterxml.jackson.core.JsonProcessingException
import com.bradaria.newsdkplay.info.PayInfoNew

//定義了SDK提供的各種操作
/*
* 1.初始化
* 2.登入
* 3.切換帳號
* 4.支付
* 5.綁定訪客帳號
* 6.以refreshToken取得新token
* 7.顯示SDK隱私條款視窗
* 8.設定是否使用本地時間
* 9.進行使用者實名認證(防沉迷)
* 10.進行假日檢查
* */
interface SimbaSdkAPI {
    /**
     * simba初始化
     */
    fun init(currentActivity: Activity?, config: SimbaSdkConfig?)

    /**
     * simba登入
     */
    fun login(currentActivity: Activity, callback: LoginCallback?)

    /**
     * simba切換帳號
     */
    fun switchAccount(currentActivity: Activity, callback: LoginCallback?)

    /**
     * simba支付
     *
     */

    fun payV2(currentActivity: Activity, payInfo: PayInfoNew, callback: PayCallback?)

    /**
     * 綁定訪客帳號
     */
    fun bindGuestUser(currentActivity: Activity, callback: BindGuestCallback?)

    /**
     * 以refreshToken取得新token
     */
    @Throws(JsonProcessingException::class, InterruptedException::class)
    fun getNewToken(refreshToken: String, callback: GetNewTokenCallBack?)

    /**
     * 顯示SDK隱私條款視窗
     */
    fun showPrivacyPolicyDialog(currentActivity: Activity, firstPrivacyPolicyCallBack: FirstPrivacyPolicyCallBack)

    /**
     * 設定是否使用本地時間
     */
    fun useLocalTime(useLocalTime: Boolean)

    /**
     * 進行使用者實名認證(防沉迷)
     */
    @Throws(JsonProcessingException::class, InterruptedException::class)
    fun realNameAuth(currentActivity: Activity, userId: String, callback: RealNameAuthCallback?)

    /**
     * 進行使用者實名認證(新版)
     */
    fun newRealNameAuth(currentActivity: Activity, userId: String, newRealNameAuthCallback: NewRealNameAuthCallback?)

    /**
     * 進行假日檢查
     */
    @Throws(InterruptedException::class)
    fun holidayCheck(callback: HolidayCheckCallback?)

}
