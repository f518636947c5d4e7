package com.bradaria.sdkplay.open.callback;

import org.json.JSONObject;

/**
 * Result of a real-name request.
 */
public interface Callback {
    void succeed(JSONObject obj);

    void failed(String code, String msg);
}
