package com.bradaria.newsdkplay.app

/**
 * Receives exceptions thrown on the login side; the failure reaches the pending login callback.
 */
interface ExceptionHandler {
    fun handle(ex: Exception)
}
