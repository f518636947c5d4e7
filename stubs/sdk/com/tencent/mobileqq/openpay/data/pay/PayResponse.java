/*
 * Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay), not served by any registry here:
 * only the members this SDK reads. The pay answer PayActivity gets in onOpenResponse; it reads
 * isSuccess, isPayByWeChat, retCode and serialNumber. A new one is unpaid (retCode -1).
 * A test builds one for OpenApiFactory.setNextResponse.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    /** The order's serial number (PayServiceNew sends its outTradeNo as PayApi.serialNumber). */
    public String serialNumber;
    /** True when the user paid through WeChat inside the wallet. */
    public boolean payByWeChat;

    public boolean isPayByWeChat() {
        return payByWeChat;
    }
}
