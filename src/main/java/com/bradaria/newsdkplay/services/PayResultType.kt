/*
 * Marks whether a payment is finished or may be tried again.
 */
package com.bradaria.newsdkplay.services

enum class PayResultType {
    // 支付已经完成
    PayFinish,
    // 可以再次进行支付
    PayAgain
}
