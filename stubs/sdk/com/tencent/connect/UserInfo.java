/*
 * Stand-in for the QQ login SDK (com.tencent.connect.UserInfo), not served by any registry here:
 * only the members this SDK calls (the constructor and getUserInfo). LoginActivity and
 * BindGuestActivity ask for the profile right after QQ's login answer and forward it, unread, as
 * "qqInfo" to the login server.
 *
 * Answer: fetching a profile is no user's choice, so a signed-in token (openid and access token
 * set on Tencent) gets onComplete with an empty JSONObject: this stand-in keeps no profile data.
 * A token without them gets onError. Delivered on the main thread after the call returns, as a
 * network answer would be (under Robolectric: shadowOf(getMainLooper()).idle()).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final boolean signedIn = token != null && token.isSignedIn();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn) {
                    listener.onComplete(new JSONObject());
                } else {
                    listener.onError(new UiError(-1, "no QQ user is signed in"));
                }
            }
        });
    }
}
