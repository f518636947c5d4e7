/*
 * Carries one login session's mutable data: credentials, SDK tokens, identifiers, status flags and
 * the login and guest-binding callbacks.
 */
package com.bradaria.newsdkplay.services

import com.bradaria.newsdkplay.app.BindGuestCallback
import com.bradaria.newsdkplay.app.LoginCallback

/**
 * Only the four login type flags have defaults; the nullable callbacks must still be passed, and
 * changing any var alters equals and hashCode.
 */
data class LoginServiceState (
    var userName: String, var userPassword:String, var sdkRefreshToken:String,
    var sdkAccessToken:String, var sdkServiceTokens:String, var isThirdPartLogin:Boolean,
    var loginSource:String, var userId:String, var deviceId:String, var subject:String,
    var showId:String, var oldPhone:String, var oldCode:String,
    var isLogined:Boolean, var isTouristMode:Boolean, var isClickVer:Boolean, var isAutoLogin:Boolean,
    var useNewRealnameAuth:Boolean,
    // login type flags default to false
    var touristLogin: Boolean = false, var QQLogin: Boolean = false, var WXLogin:Boolean = false,
    var TapTapLogin:Boolean = false, var loginCallback: LoginCallback?, var bindGuestCallback: BindGuestCallback?,
)
