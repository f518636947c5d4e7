/*
 * Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay), not served by any registry here:
 * only the member this SDK calls (getInstance, from InitService.init). A user who does not pay,
 * unless a test sets the answer.
 *
 * The flow it fits: PayActivity's QQ button asks isMobileQQInstalled(), then
 * isMobileQQSupportApi("pay"), and only then PayServiceNew orders at the pay server and calls
 * execApi(PayApi). QQ wallet answers by returning to the app through the PayApi's callbackScheme;
 * PayActivity.onNewIntent passes that Intent to handleIntent, which gives the listener a
 * PayResponse.
 *
 * Choices: no QQ app runs here, so isMobileQQInstalled() (and isMobileQQSupportApi("pay")) answer
 * true only while a test's answer is waiting (setNextResponse); otherwise PayActivity shows its
 * no-QQ toast. execApi always answers: with the test's PayResponse if one is waiting (then
 * cleared), else unpaid (retCode -1, the user cancelled); the serialNumber is the order's unless
 * the test set one. The answer travels as QQ wallet's would: execApi starts an ACTION_VIEW Intent
 * to "<callbackScheme>://pay" in the app's package (NEW_TASK | SINGLE_TOP) with the answer in its
 * extras. Android (under Robolectric: the test, e.g.
 * payActivityController.newIntent(shadowOf(application).getNextStartedActivity())) brings it to
 * PayActivity.onNewIntent, and handleIntent reads it: a "qwallet..." Intent without the answer
 * gives onOpenResponse(null); any other Intent is not QQ wallet's and returns false unheard.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    private static final String EXTRA_RET_CODE = "openpay.retCode";
    private static final String EXTRA_SERIAL_NUMBER = "openpay.serialNumber";
    private static final String EXTRA_PAY_BY_WECHAT = "openpay.payByWeChat";

    private static PayResponse nextResponse;

    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new WalletApi(context, appId);
    }

    /** Test hook: QQ wallet is there and answers the next execApi with this response. */
    public static synchronized void setNextResponse(PayResponse response) {
        nextResponse = response;
    }

    /** Test hook: back to the default, no QQ wallet waiting and an unpaid answer. */
    public static synchronized void reset() {
        nextResponse = null;
    }

    private static synchronized boolean answerWaiting() {
        return nextResponse != null;
    }

    private static synchronized PayResponse takeNextResponse() {
        PayResponse response = nextResponse;
        nextResponse = null;
        return response;
    }

    private static final class WalletApi implements IOpenApi {
        private final Context context;
        private final String appId;

        WalletApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isMobileQQInstalled() {
            return answerWaiting();
        }

        @Override
        public boolean isMobileQQSupportApi(String apiName) {
            return "pay".equals(apiName) && answerWaiting();
        }

        @Override
        public void execApi(PayApi api) {
            if (api == null || !api.checkParams()) {
                return;
            }
            PayResponse answer = takeNextResponse();
            if (answer == null) {
                answer = new PayResponse();
                answer.retCode = -1;
            }
            String serialNumber = answer.serialNumber != null ? answer.serialNumber : api.serialNumber;
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(api.callbackScheme + "://pay"));
            back.setPackage(context.getPackageName());
            back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            back.putExtra(EXTRA_RET_CODE, answer.retCode);
            back.putExtra(EXTRA_SERIAL_NUMBER, serialNumber);
            back.putExtra(EXTRA_PAY_BY_WECHAT, answer.payByWeChat);
            context.startActivity(back);
        }

        @Override
        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            if (intent == null || listener == null) {
                return false;
            }
            Uri data = intent.getData();
            if (data == null || data.getScheme() == null || !data.getScheme().startsWith("qwallet")) {
                return false;
            }
            if (!intent.hasExtra(EXTRA_RET_CODE)) {
                listener.onOpenResponse(null);
                return true;
            }
            PayResponse response = new PayResponse();
            response.retCode = intent.getIntExtra(EXTRA_RET_CODE, -1);
            response.serialNumber = intent.getStringExtra(EXTRA_SERIAL_NUMBER);
            response.payByWeChat = intent.getBooleanExtra(EXTRA_PAY_BY_WECHAT, false);
            listener.onOpenResponse(response);
            return true;
        }
    }
}
