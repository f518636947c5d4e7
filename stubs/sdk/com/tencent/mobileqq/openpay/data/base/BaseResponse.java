/*
 * Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay), not served by any registry here:
 * only the members this SDK reads. The answer QQ wallet hands back through
 * IOpenApi.handleIntent; PayActivity reads retCode and isSuccess.
 */
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    /** 0 when the user paid; anything else (e.g. -1, the user cancelled) when not. */
    public int retCode = -1;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
