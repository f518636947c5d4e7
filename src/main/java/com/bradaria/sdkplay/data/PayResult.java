/*
 * Collects four fields from a payment result map by fixed keys: status, result text, memo and an
 * outside order number. Unknown keys are ignored, and a null map leaves all four fields null.
 * toString prints every field except the order number.
 */
package com.bradaria.sdkplay.data;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String outOrder;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Keys are matched exactly and are case-sensitive. A key absent from the map leaves its
        // field null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            } else if(TextUtils.equals(key,"outtradeno")){
                outOrder = rawResult.get(key);
            }

        }
    }

    public String getMemo() {
        return memo;
    }

    public String getOutOrder(){return outOrder;}

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * Lets the order number be filled in after construction, for example when the map had no
     * outtradeno entry.
     */
    public void setOutOrder(String outOrder){ this.outOrder = outOrder;}

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }
}
