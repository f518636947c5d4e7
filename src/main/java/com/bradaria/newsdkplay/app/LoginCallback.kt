/*
 * Login outcome for the game: success with code and user, failure, or cancel.
 */
package com.bradaria.newsdkplay.app

import com.bradaria.newsdkplay.services.UserResult

interface LoginCallback {
    fun success(code: String, userResult: UserResult)
    fun fail(errorCode: String, errorMessage: String)
    fun cancel()
}
