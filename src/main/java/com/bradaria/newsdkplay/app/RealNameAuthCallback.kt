/*
 * realNameAuth's outcome: success with forced flag and age, failure, or cancel.
 */
package com.bradaria.newsdkplay.app

interface RealNameAuthCallback {
    fun success(forced: Boolean, age: Int)
    fun fail(code: String, msg: String)
    fun cancel()
}
