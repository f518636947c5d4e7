/*
 * Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay), not served by any registry here:
 * only the members this SDK calls. The pay request PayServiceNew fills from the pay server's order
 * and hands to IOpenApi.execApi.
 */
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
    public String appId;
    public String nonce;
    public long timeStamp;
    public String tokenId;
    public String bargainorId;
    public String sig;
    public String sigType;
    /** The scheme QQ wallet returns to the app through ("qwallet" + appId). */
    public String callbackScheme;
    public String serialNumber;
    public String pubAcc;
    public String pubAccHint;

    /**
     * True when every field an order needs is set: appId, nonce, a timeStamp, tokenId,
     * bargainorId, sig, sigType, callbackScheme and serialNumber. pubAcc and pubAccHint (the
     * public account to suggest) are optional.
     */
    public boolean checkParams() {
        return filled(appId) && filled(nonce) && timeStamp > 0 && filled(tokenId) && filled(bargainorId)
                && filled(sig) && filled(sigType) && filled(callbackScheme) && filled(serialNumber);
    }

    private static boolean filled(String value) {
        return value != null && !value.isEmpty();
    }
}
