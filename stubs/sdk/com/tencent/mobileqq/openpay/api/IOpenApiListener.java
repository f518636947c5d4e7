/*
 * Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay), not served by any registry here:
 * only the member this SDK implements (PayActivity.onNewIntent passes one to handleIntent).
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    /** QQ wallet's answer, or null when its return carried none. */
    void onOpenResponse(BaseResponse response);
}
