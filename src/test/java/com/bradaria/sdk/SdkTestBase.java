package com.bradaria.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.bradaria.example.ExampleGameActivity;
import com.bradaria.example.GameManifest;
import com.bradaria.newsdkplay.app.LoginCallback;
import com.bradaria.newsdkplay.app.SimbaSDK;
import com.bradaria.newsdkplay.app.SimbaSdkAPI;
import com.bradaria.newsdkplay.app.SimbaSdkConfig;
import com.bradaria.newsdkplay.services.UserResult;
import com.bradaria.sdkplay.R;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.standin.LoginServerStandIn;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game's Activity with its manifest's meta-data, and the login server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SimbaSdkAPI sdk = SimbaSDK.getSimbaSdkAPI();
    protected final LoginServerStandIn loginServer = new LoginServerStandIn();
    protected final RecordingLoginCallback loginCallback = new RecordingLoginCallback();
    protected final List<MockWebServer> servers = new ArrayList<>();
    protected Bundle metaData;
    protected ExampleGameActivity game;

    @Before
    public void startGame() throws IOException {
        metaData = GameManifest.apply(app);
        // the player allows the saved-accounts file that LoginActivity asks for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        game = Robolectric.setupActivity(ExampleGameActivity.class);
    }

    @After
    public void stopServers() throws IOException {
        for (MockWebServer server : servers) {
            server.shutdown();
        }
    }

    protected String serve(Dispatcher dispatcher) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getPort();
    }

    /** init as the game calls it, with the login stand-in as the login host. */
    protected void initSdk() throws IOException {
        sdk.init(game, new SimbaSdkConfig(serve(loginServer), null, null, true));
    }

    /** A login from the game: the player types the account into LoginActivity and ticks the agreement. */
    protected LoginActivity logInThroughScreen(String name, String password) {
        sdk.login(game, loginCallback);
        LoginActivity screen = opened(game, LoginActivity.class);
        type(screen, R.id.login_name, name);
        type(screen, R.id.login_password, password);
        tap(screen, R.id.privacy_policy_agreement_checkbox);
        tap(screen, R.id.login);
        idle();
        return screen;
    }

    /** The SDK screen that `from` started last, created and shown. */
    protected <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to open, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap, as slow as a person's (the screens drop taps closer than 500 ms). */
    protected static void tap(Activity screen, int id) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        screen.findViewById(id).performClick();
    }

    /** Opens dialogs on another game screen, then destroys it with them open (as a rotation does). */
    protected static void openThenDestroy(Consumer<Activity> open) {
        ActivityController<ExampleGameActivity> old = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        open.accept(old.get());
        old.destroy();
    }

    /** The Activity a dialog was built for (the dialog wraps it in its theme). */
    protected static Context ownerOf(Dialog dialog) {
        return ((ContextWrapper) dialog.getContext()).getBaseContext();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what the SDK hands a game's login callback. */
    public static class RecordingLoginCallback implements LoginCallback {
        public final List<String> events = new ArrayList<>();
        public UserResult user;

        @Override
        public void success(String code, UserResult userResult) {
            events.add("success:" + code);
            user = userResult;
        }

        @Override
        public void fail(String errorCode, String errorMessage) {
            events.add("fail:" + errorCode + ":" + errorMessage);
        }

        @Override
        public void cancel() {
            events.add("cancel");
        }
    }
}
