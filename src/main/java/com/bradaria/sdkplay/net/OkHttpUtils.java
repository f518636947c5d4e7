package com.bradaria.sdkplay.net;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * The shared OkHttp client of the SDK screens' own requests.
 */
public class OkHttpUtils {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static OkHttpClient okHttpClient;

    /**
     * 取消所有请求
     */
    public static void cancelAll() {
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }
}
