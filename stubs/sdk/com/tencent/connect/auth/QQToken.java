/*
 * Stand-in for the QQ login SDK (com.tencent.connect.auth.QQToken), not served by any registry
 * here. The SDK only passes it from Tencent.getQQToken() to new UserInfo(context, token); the
 * constructor and isSignedIn are the stand-in's own plumbing between those two.
 */
package com.tencent.connect.auth;

/** The signed-in QQ user's app id, openid and access token, as Tencent held them when asked. */
public class QQToken {
    private final String appId;
    private final String openId;
    private final String accessToken;

    public QQToken(String appId, String openId, String accessToken) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    /** True once an openid and an access token are both held. */
    public boolean isSignedIn() {
        return openId != null && !openId.isEmpty() && accessToken != null && !accessToken.isEmpty();
    }
}
