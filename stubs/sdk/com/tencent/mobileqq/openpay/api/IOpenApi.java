/*
 * Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay), not served by any registry here:
 * only the members this SDK calls (PayActivity, PayServiceNew). OpenApiFactory.getInstance makes
 * the one implementation; its header says how it answers.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    /** Hands the pay request to QQ wallet, which later returns to the app through an Intent. */
    void execApi(PayApi api);

    /** Reads QQ wallet's answer from the Intent it returned with; false if it is no such Intent. */
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
