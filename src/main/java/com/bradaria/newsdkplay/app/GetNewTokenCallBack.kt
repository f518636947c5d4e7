/*
 * Result of asking for a new token: TokenResult, or code and message.
 */
package com.bradaria.newsdkplay.app

import com.bradaria.newsdkplay.services.TokenResult

interface GetNewTokenCallBack {
    fun success(tokenResult: TokenResult)
    fun fail(code: String, msg: String)
}
