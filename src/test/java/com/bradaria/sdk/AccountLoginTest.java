/*
 * Tests account-and-password login through LoginActivity against LoginServerStandIn, using
 * SdkTestBase's sdk, game, loginCallback and screen helpers. A good login reports the server's
 * user and saves the login state. A server refusal reaches the fail callback and closes the
 * loading dialog. A wrong password fails and brings the login screen back.
 */
package com.bradaria.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradaria.newsdkplay.app.SimbaSdkConfig;
import com.bradaria.sdkplay.activity.LoginActivity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AccountLoginTest extends SdkTestBase {

    /**
     * The same account is always registered, so the password passed in decides whether the login
     * matches.
     */
    private LoginActivity loginAs(String name, String password) throws Exception {
        loginServer.addAccount("13800138000", "secret123");
        initSdk();
        return logInThroughScreen(name, password);
    }

    @Test
    public void accountLoginReportsTheServersUserAndSavesState() throws Exception {
        LoginActivity screen = loginAs("13800138000", "secret123");

        // loginCallback records each call; a success shows its code, here 0.
        assertEquals("[success:0]", loginCallback.events.toString());
        assertNotNull(loginCallback.user.getUserId());
        // The reported user must be the one the server recorded for the access token the SDK
        // received.
        assertEquals(loginCallback.user.getUserId(),
                loginServer.userIdOfAccessToken(loginCallback.user.getSdkAccessToken()));
        assertEquals("Simba_" + loginCallback.user.getUserId(), loginCallback.user.getSubject());
        assertTrue(screen.isFinishing());

        // Login state sits in SharedPreferences named after the package, as JSON under
        // loginServiceState. The "{}" default makes a missing entry fail at getString.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        JSONObject saved = new JSONObject(prefs.getString("loginServiceState", "{}"));
        assertEquals("13800138000", saved.getString("userName"));
        assertEquals(loginCallback.user.getUserId(), saved.getString("userId"));
        assertEquals(loginCallback.user.getSdkRefreshToken(), saved.getString("sdkRefreshToken"));
    }

    @Test
    public void anotherLoginRefusalReachesTheCallbackAndClosesTheLoadingDialog() throws Exception {
        // Every request answers 409 with code 10004. The pay and anti-addiction hosts are null
        // because only the login is used.
        sdk.init(game, new SimbaSdkConfig(serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(409).setBody("{\"code\":\"10004\",\"message\":\"guest bound\"}");
            }
        }), null, null, true));
        logInThroughScreen("13800138000", "secret123");

        // The callback gets the server's code but PROMPT_LOGIN_FAIL as its message, not "guest
        // bound".
        assertEquals("[fail:10004:登录失败]", loginCallback.events.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongPasswordFailsAndReopensTheLoginScreen() throws Exception {
        loginAs("13800138000", "wrong-pass1");

        // Code 10002 and its message come from the server; afterwards LoginActivity is started
        // again on the game.
        assertEquals("[fail:10002:账号密码不匹配]", loginCallback.events.toString());
        opened(game, LoginActivity.class);
    }
}
