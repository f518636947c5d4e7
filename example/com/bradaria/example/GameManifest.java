/*
 * Builds the meta-data Bundle that a game's manifest would carry: string ids and agreement pages,
 * integer app ids, the age-rating flag, and the switches for login and pay options. It then
 * installs the Bundle on the application's package info through Robolectric's package-manager
 * shadow.
 */
package com.bradaria.example;

import android.app.Application;
import android.os.Bundle;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application meta-data that a game's manifest gives the SDK.
 */
public final class GameManifest {

    public static Bundle apply(Application application) {
        Bundle metaData = new Bundle();
        metaData.putString("bradaria_channel", "example-channel");
        metaData.putString("client_id", "example-game");
        metaData.putString("client_secret", "example-secret");
        metaData.putString("wechat_app_id", "wxexample");
        metaData.putString("taptap_client_id", "taptap-example");
        metaData.putString("appId_bs", "bs-example");
        metaData.putString("syxy_url", "https://agreements.example/privacy.html");
        metaData.putString("yhxy_url", "https://agreements.example/user.html");
        metaData.putInt("qq_app_id", 1101);
        metaData.putInt("bizId_bs", 2202);
        metaData.putBoolean("rating_18", false);
        // Every listed login and pay option is switched on.
        for (String flag : new String[]{"tourist_login", "qq_login", "wx_login", "taptap_login", "qq_pay", "wx_pay"}) {
            metaData.putBoolean(flag, true);
        }
        // The same Bundle object is installed and returned, so a caller that keeps it can change
        // values afterwards.
        shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData = metaData;
        return metaData;
    }
}
