/*
 * Receives exceptions thrown while starting a payment, such as from payV2.
 */
package com.bradaria.newsdkplay.app

interface PayExceptionHandler {
    fun handle(ex: Exception)
}
