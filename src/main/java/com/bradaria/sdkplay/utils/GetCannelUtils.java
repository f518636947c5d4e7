/*
 * Reads the game's channel name from the application meta-data through LocalStorageService;
 * GameManifest sets that entry for the example game.
 */
package com.bradaria.sdkplay.utils;

import android.app.Activity;

import com.bradaria.newsdkplay.services.LocalStorageService;

public class GetCannelUtils {
    /**
     * The game's channel, from its bradaria_channel meta-data.
     */
    public static String getChannelName(Activity activity) {
        return new LocalStorageService(activity).getMetaData(activity, "bradaria_channel");
    }
}
