/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), not served by any registry here: only
 * the members this SDK calls. A user who does not pay, unless a test sets the result.
 *
 * PayServiceNew runs new PayTask(activity).payV2(orderString, true) on its own thread and reads
 * "resultStatus" ("9000" = paid, anything else fails the pay callback with "memo" as the
 * message); com.bradaria.sdkplay.data.PayResult reads resultStatus, result and memo. payV2 blocks
 * while Alipay's page is up; here it returns at once with {resultStatus "6001" (the user
 * cancelled), memo, result ""}, unless a test called setNextResult(map) first: then that map (a
 * copy). The set result serves one payV2 and is then cleared; reset() clears it too.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next payV2 answers with this result map (e.g. resultStatus "9000"). */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result;
    }

    /** Test hook: back to the default, a user who cancels. */
    public static synchronized void reset() {
        nextResult = null;
    }

    private static synchronized Map<String, String> takeNextResult() {
        Map<String, String> result = nextResult;
        nextResult = null;
        return result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = takeNextResult();
        if (result != null) {
            return new HashMap<>(result);
        }
        Map<String, String> cancelled = new HashMap<>();
        cancelled.put("resultStatus", "6001");
        cancelled.put("memo", "the user cancelled the payment");
        cancelled.put("result", "");
        return cancelled;
    }
}
