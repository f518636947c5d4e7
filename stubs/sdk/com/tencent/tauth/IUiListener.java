/*
 * Stand-in for the QQ login SDK (com.tencent.tauth), not served by any registry here: only the
 * members this SDK calls. The listener LoginActivity and BindGuestActivity hand to
 * Tencent.login and UserInfo.getUserInfo.
 */
package com.tencent.tauth;

/** Hears QQ's answer to a login or a profile request, on the main thread. */
public interface IUiListener {
    /** The answer: for login a JSONObject with openid, access_token and expires_in. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
