/*
 * Holds everything one payment needs: the activity, which of QQ and WeChat pay are enabled,
 * product and order fields, pass-through data, and a PayCallback.
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import com.bradaria.newsdkplay.app.PayCallback
import com.bradaria.newsdkplay.info.PayInfoNew

/**
 * Only activity, QQPay and WXPay have defaults, so every other field must be passed, even as null.
 */
data class PayConfigNew(
    var activity: Activity? = null,
    // qq支付
    var QQPay: Boolean = false,
    // 微信支付
    var WXPay: Boolean = false,
    var payInfoNew: PayInfoNew?,
    var payCallback: PayCallback?,
    var productId: String?,
    var productName: String?,
    var productPrice: String?,
    //  商品数量
    var productCount: Int?,
    var cpOrderNo: String?,
    //  订单扩展信息(透传参数)
    var attach: String?,

    // 订单号
    var outTradeNo: String?
)
