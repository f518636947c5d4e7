package com.bradaria.sdkplay.net;

/**
 * The third-party ids of the last QQ or WeChat sign-in.
 */
public class TokenUtils {
    private static String qqOpenID;
    private static String weChatOpenID;
    private static String weChatUnionID;

    public static void setQQOpenID(String openID) {
        qqOpenID = openID;
    }

    public static void setWeChatOpenID(String openID) {
        weChatOpenID = openID;
    }

    public static void setWeChatUnionID(String unionID) {
        weChatUnionID = unionID;
    }
}
