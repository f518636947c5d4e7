/*
 * Stand-in for the QQ login SDK (com.tencent.tauth.Tencent), not served by any registry here:
 * only the members this SDK calls. A user who cancels, unless a test sets the answer.
 *
 * How the answer arrives: LoginActivity and BindGuestActivity call login(activity, "all",
 * listener) and also pass every onActivityResult to onActivityResultData / handleResultData.
 * This stand-in opens no QQ screen, so QQ's answer goes to the listener given to login(), posted
 * on the main thread after login() returns (under Robolectric: shadowOf(getMainLooper()).idle()),
 * and onActivityResultData / handleResultData deliver nothing (return false): the listener hears
 * exactly once. There is no install check on this path; the QQ button needs only qq_app_id.
 *
 * Answer: onCancel(), unless a test called setNextAnswer(json) first; then onComplete(json), where
 * json is what QQ answers a granted login with ({openid, access_token, expires_in}). The set
 * answer serves one login and is then cleared; reset() clears it too.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    private static JSONObject nextAnswer;

    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Test hook: the next login is granted with this answer ({openid, access_token, expires_in}). */
    public static synchronized void setNextAnswer(JSONObject answer) {
        nextAnswer = answer;
    }

    /** Test hook: back to the default, a user who cancels. */
    public static synchronized void reset() {
        nextAnswer = null;
    }

    private static synchronized JSONObject takeNextAnswer() {
        JSONObject answer = nextAnswer;
        nextAnswer = null;
        return answer;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = takeNextAnswer();
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    listener.onComplete(answer);
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    /** No QQ screen was opened, so no result of QQ's comes back here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** No QQ screen was opened, so no result of QQ's comes back here. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public QQToken getQQToken() {
        return new QQToken(appId, openId, accessToken);
    }
}
