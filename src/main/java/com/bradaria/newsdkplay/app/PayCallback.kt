/*
 * Receives a payment's outcome: success with an optional result, failure with code and message, or
 * cancel.
 */
package com.bradaria.newsdkplay.app

import com.bradaria.newsdkplay.services.PayResult

interface PayCallback {
    fun success(
        code: String,
        msg: String,
        payResult: PayResult?
    )

    fun fail(
        code: String,
        msg: String
    )

    fun cancel()
}
