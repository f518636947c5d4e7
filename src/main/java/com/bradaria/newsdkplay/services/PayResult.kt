/*
 * Carries one payment's order id, which may be null.
 */
package com.bradaria.newsdkplay.services

data class PayResult(
    var orderId: String?
)
