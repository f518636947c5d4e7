/*
 * Drives one complete account login of the example game inside a JVM. The manifest meta-data is
 * installed, then a LoginServerStandIn holding one account answers a local MockWebServer.
 * ExampleGameActivity starts the SDK against that server, and the SDK's LoginActivity is filled in
 * and submitted. The outcome ends up in the LoginCallback given to startSdk. The steps must keep
 * this order: the host string needs the port the server gets from start(), and the login screen
 * exists only after startSdk has asked for a login.
 */
package com.bradaria.example;

import android.widget.CheckBox;
import android.widget.EditText;

import com.bradaria.newsdkplay.app.LoginCallback;
import com.bradaria.newsdkplay.services.UserResult;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.standin.LoginServerStandIn;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric against the login server stand-in, and prints what the
 * game's login callback receives. Start it with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        // Meta-data goes in before the SDK is started, so any read of it during init or login sees
        // the game's values.
        GameManifest.apply(RuntimeEnvironment.getApplication());
        LoginServerStandIn loginServer = new LoginServerStandIn();
        // This is the account typed into the login screen below; a different name or password
        // would end in the fail callback instead.
        loginServer.addAccount("13800138000", "secret123");
        // try-with-resources shuts the server down when the run ends, even if a step throws.
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(loginServer);
            server.start();
            // One host fills the login, pay and anti-addiction roles, so every request of the run
            // reaches the same dispatcher.
            String host = "http://127.0.0.1:" + server.getPort();

            // setupActivity takes the game's activity through create, start and resume, as a
            // launched screen would go.
            ExampleGameActivity game = Robolectric.setupActivity(ExampleGameActivity.class);
            // startSdk initialises the SDK and then asks for a login, which starts LoginActivity;
            // below, that started intent is picked up through the activity's shadow.
            game.startSdk(host, host, host, new LoginCallback() {
                @Override
                public void success(String code, UserResult user) {
                    System.out.println("login success: code=" + code + " userId=" + user.getUserId()
                            + " showId=" + user.getShowId() + " source=" + user.getLoginSource());
                }

                @Override
                public void fail(String errorCode, String errorMessage) {
                    System.out.println("login failed: " + errorCode + " " + errorMessage);
                }

                @Override
                public void cancel() {
                    System.out.println("login cancelled");
                }
            });

            // The player types the account into the SDK's login screen.
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            ((EditText) screen.findViewById(com.bradaria.sdkplay.R.id.login_name)).setText("13800138000");
            ((EditText) screen.findViewById(com.bradaria.sdkplay.R.id.login_password)).setText("secret123");
            ((CheckBox) screen.findViewById(com.bradaria.sdkplay.R.id.privacy_policy_agreement_checkbox)).performClick();
            // Tapping login sends the request to the MockWebServer, and whichever callback method
            // runs prints its line.
            screen.findViewById(com.bradaria.sdkplay.R.id.login).performClick();
        }
    }
}
