/*
 * newRealNameAuth's outcome: success with age, failure, or cancel.
 */
package com.bradaria.newsdkplay.app

interface NewRealNameAuthCallback {
    fun success(age: Int)
    fun fail(code: String, msg: String)
    fun cancel()
}
