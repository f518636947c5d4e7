/*
 * Stand-in for the TapTap login SDK (com.taptap.sdk.TapLoginHelper), not served by any registry
 * here: only the members this SDK calls. A user who cancels, unless a test sets the answer.
 *
 * How the answer arrives: InitService calls init(activity, clientId) when a taptap_client_id is
 * configured; TapTapService.taptapLogin registers a TapLoginResultCallback, then calls
 * startTapLogin(activity, {"public_profile"}). The answer goes to the registered callback, posted
 * on the main thread after startTapLogin returns (under Robolectric:
 * shadowOf(getMainLooper()).idle()).
 *
 * Answer: onLoginCancel(), unless a test called setNextAnswer(token) first; then
 * onLoginSuccess(token). The set answer serves one sign-in and is then cleared; reset() clears it
 * too. Without init (no client id) the callback gets onLoginError.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TapLoginHelper {

    /** Hears the answer to startTapLogin. */
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError globalError);
    }

    private static String clientId;
    private static TapLoginResultCallback callback;
    private static AccessToken nextAnswer;

    private TapLoginHelper() {
    }

    public static synchronized void init(Activity activity, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static synchronized void registerLoginCallback(TapLoginResultCallback callback) {
        TapLoginHelper.callback = callback;
    }

    /** Test hook: the next sign-in succeeds with this token. */
    public static synchronized void setNextAnswer(AccessToken token) {
        nextAnswer = token;
    }

    /** Test hook: back to the default, a user who cancels. */
    public static synchronized void reset() {
        nextAnswer = null;
    }

    public static void startTapLogin(Activity activity, String[] permissions) {
        final TapLoginResultCallback target;
        final AccessToken answer;
        final boolean initialised;
        synchronized (TapLoginHelper.class) {
            target = callback;
            answer = nextAnswer;
            nextAnswer = null;
            initialised = clientId != null && !clientId.isEmpty();
        }
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialised) {
                    target.onLoginError(new AccountGlobalError("TapTap login was not initialised with a client id"));
                } else if (answer != null) {
                    target.onLoginSuccess(answer);
                } else {
                    target.onLoginCancel();
                }
            }
        });
    }
}
