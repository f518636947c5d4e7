/*
 * Checks SDK initialisation and the first check on the login screen, using SdkTestBase's helpers.
 * After initSdk, the InitService held by SDKServicesManager's singleton reports itself inited and
 * carries the game's ids, channel and activity. init is refused when the activity is null. A login
 * tap with an empty name is stopped on the screen: the test checks the toast, loginServer's
 * request count and the callback's empty event list, so a check that still sent a request or
 * called back would fail.
 */
package com.bradaria.sdk;

import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.InitService;
import com.bradaria.sdkplay.R;
import com.bradaria.sdkplay.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class InitAndLoginScreenTest extends SdkTestBase {

    @Test
    public void initReadsTheGameManifest() throws Exception {
        initSdk();
        InitService initService = SDKServicesManager.getInstance().initService();
        assertTrue(initService.isSDKInit());
        assertEquals("example-game", initService.getClientId());
        assertEquals("example-secret", initService.getClientSecret());
        assertEquals("example-channel", initService.getChannel());
        assertEquals("1101", initService.getQQAppId());
        // The activity must be the same game object the SDK was inited with, not a copy of it.
        assertEquals(game, initService.getActivity());
    }

    @Test
    public void initWithoutActivityThrows() {
        // The config is built only from nulls and true, so the null activity is the argument under
        // test.
        assertThrows(IllegalArgumentException.class,
                () -> sdk.init(null, new com.bradaria.newsdkplay.app.SimbaSdkConfig(null, null, null, true)));
    }

    @Test
    public void loginWithEmptyNameShowsToastAndSendsNothing() throws Exception {
        initSdk();
        sdk.login(game, loginCallback);
        LoginActivity screen = opened(game, LoginActivity.class);
        tap(screen, R.id.privacy_policy_agreement_checkbox);
        tap(screen, R.id.login);
        assertEquals("用户名不能为空", toast());
        // Zero requests under /simba-sdk shows the name check ran before any network call.
        assertEquals(0, loginServer.requestCount("/simba-sdk"));
        assertTrue(loginCallback.events.isEmpty());
    }
}
