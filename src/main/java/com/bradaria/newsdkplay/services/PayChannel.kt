/*
 * Names three payment channels; their ordinals follow declaration order.
 */
package com.bradaria.newsdkplay.services

enum class PayChannel {
    WeChatPay, QQPay, AliPay
}
