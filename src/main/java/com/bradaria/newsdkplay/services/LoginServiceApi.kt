/*
 * Names of the login service's calls, from registration to binding a guest user.
 */
package com.bradaria.newsdkplay.services

enum class LoginServiceApi {
    Register, Login, RefreshToken, ChangePassword, SendVerifyCode, CheckVerifyCode, RebindPhone, BindGuestUser
}
