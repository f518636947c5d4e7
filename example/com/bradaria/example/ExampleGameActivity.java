package com.bradaria.example;

import android.app.Activity;

import com.bradaria.newsdkplay.app.LoginCallback;
import com.bradaria.newsdkplay.app.SimbaSDK;
import com.bradaria.newsdkplay.app.SimbaSdkConfig;

/**
 * The game's part: its Activity initialises the SDK and asks for a login.
 */
public class ExampleGameActivity extends Activity {

    public void startSdk(String loginHost, String payHost, String antiAddictionHost, LoginCallback callback) {
        SimbaSDK.getSimbaSdkAPI().init(this, new SimbaSdkConfig(loginHost, payHost, antiAddictionHost, true));
        SimbaSDK.getSimbaSdkAPI().login(this, callback);
    }
}
