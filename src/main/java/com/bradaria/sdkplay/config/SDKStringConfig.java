/*
 * Fixed prompt texts. As AccountLoginTest shows, a refused login reaches the fail callback with
 * PROMPT_LOGIN_FAIL as its message rather than the server's own text.
 */
package com.bradaria.sdkplay.config;

/**
 * Prompts the SDK's screens show.
 */
public class SDKStringConfig {
    public static final String PROMPT_LOGIN_FAIL = "登录失败";
    public static final String PROMPT_LOGIN_CANCEL = "登录取消";
    public static final String NETWORK_UNAVAILABLE = "网络连接不可用";
    public static final String HINT_LOGIN_LOADING = "正在登录";
}
