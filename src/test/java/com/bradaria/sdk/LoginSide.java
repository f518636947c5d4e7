package com.bradaria.sdk;

import android.app.Activity;

import com.bradaria.newsdkplay.app.SimbaSdkConfig;
import com.bradaria.sdkplay.R;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.utils.ConfigUtils;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The login side's shared steps: the SDK inited against the login stand-in, and the login screen's taps. */
public abstract class LoginSide extends SdkTestBase {
    static final String PHONE = "13800138000", PASSWORD = "secret123", PHONE2 = "13900139000", PASSWORD2 = "other1234";
    String host;

    @Before
    public void startLoginSide() throws Exception {
        Tencent.reset();
        TapLoginHelper.reset();
        // ConfigUtils keeps the preferences of the first application it saw; each test has its own.
        Field configs = ConfigUtils.class.getDeclaredField("S_CONFIGS");
        configs.setAccessible(true);
        ((Map<?, ?>) configs.get(null)).clear();
        host = serve(loginServer);
        init();
    }

    void init() {
        sdk.init(game, new SimbaSdkConfig(host, null, null, true));
    }

    /** login with no saved state opens the login screen; the agreement is ticked. */
    LoginActivity loginScreen(RecordingLoginCallback callback) {
        sdk.login(game, callback);
        LoginActivity screen = opened(game, LoginActivity.class);
        tap(screen, R.id.privacy_policy_agreement_checkbox);
        return screen;
    }

    void accountLogin(LoginActivity screen, String name, String password) {
        type(screen, R.id.login_name, name);
        type(screen, R.id.login_password, password);
        tap(screen, R.id.login);
    }

    /** A guest made by the stand-in logs in through the login screen's tourist login. */
    void touristLogin() throws Exception {
        tap(loginScreen(loginCallback), R.id.tourist_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.messageClose).performClick();
        await(loginCallback, 1);
    }

    /** Asks for a code and types what the stand-in's SMS says. */
    void requestCode(Activity screen, int codeButton, int codeField, String phone) {
        tap(screen, codeButton);
        type(screen, codeField, loginServer.lastCode(phone));
    }

    /** Waits for answers that arrive from another thread (OkHttp's, or auto-login's delay). */
    static void await(RecordingLoginCallback callback, int events) throws InterruptedException {
        for (int i = 0; i < 100 && callback.events.size() < events; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(events, callback.events.size());
    }
}
