package com.bradaria.newsdkplay.services

/**
 * Constant names are the keys of the payment path map.
 */
enum class PayServiceApiNew {
    PayableStatus,  // 支付状态
    Pay,  // 支付
    QueryOrderState // 查询订单状态
}
