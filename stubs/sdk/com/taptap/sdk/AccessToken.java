/*
 * Stand-in for the TapTap login SDK (com.taptap.sdk.AccessToken), not served by any registry
 * here: only the members this SDK reads. TapTapService sends access_token and mac_key to the
 * login server as platformId and password. A test builds one and hands it to
 * TapLoginHelper.setNextAnswer.
 */
package com.taptap.sdk;

/** The token TapTap grants a user who signs in. */
public class AccessToken {
    public String access_token;
    public String mac_key;
}
