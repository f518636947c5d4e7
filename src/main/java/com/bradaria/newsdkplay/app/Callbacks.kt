package com.bradaria.newsdkplay.app

import com.bradaria.newsdkplay.services.HolidayResult
import com.bradaria.newsdkplay.services.TokenResult
import com.bradaria.newsdkplay.services.UserResult

// The callbacks a game hands to SimbaSdkAPI.

interface LoginCallback {
    fun success(code: String, userResult: UserResult)
    fun fail(errorCode: String, errorMessage: String)
    fun cancel()
}

interface BindGuestCallback {
    fun cancel()
}

interface GetNewTokenCallBack {
    fun success(tokenResult: TokenResult)
    fun fail(code: String, msg: String)
}

interface HolidayCheckCallback {
    fun success(holidayResult: HolidayResult)
    fun fail(code: String, msg: String)
}

interface RealNameAuthCallback {
    fun success(forced: Boolean, age: Int)
    fun fail(code: String, msg: String)
    fun cancel()
}

interface NewRealNameAuthCallback {
    fun success(age: Int)
    fun fail(code: String, msg: String)
    fun cancel()
}

interface FirstPrivacyPolicyCallBack {
    fun agree()
    fun refuse()
}

interface AntiAddictionTipsCallBack {
    fun confirm()
}
