/*
 * Reads and writes small values in two SharedPreferences stores. The generic get and set Pref
 * methods use the app's default preferences, which are cached in a static field on first use. The
 * named accessors for login date, phone number, tourist login and first payment open a separate
 * private file by name on every call. Plain setters persist with apply, which writes to disk in
 * the background. The Syc and Sync variants use commit, which blocks until the write is done.
 */
package com.bradaria.sdkplay.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * 基于SharedPreferences 实现的存储工具
 */
public class PreferencesStorageUtil {
    /**
     * sharedPreference的默认值 int类型为0
     */
    public static final int DEFAULT_INT_VALUE = 0;
    /**
     * These four keys live in the PREFERENCES_NAME file, not in the default store, so the generic
     * getters will not find them.
     */
    private final static String KEY_SDK_SAVE_LOGIN_DATE = "key_sdk_save_login_date";//登录的时间
    private final static String KEY_SDK_PHONE_NUMBER = "key_sdk_phone_number";//用户手机号码
    private final static String PREFERENCES_NAME = "com_bradaria_android";
    private final static String KEY_SDK_ISTOURISTS_LOGINED = "key_sdk_istourists_logines";//确定是否是游客登录
    private final static String KEY_SDK_ISFIRST_PAY = "key_sdk_isfirst_pay";//确定用户是否第一次支付
    /**
     * Shared by all calls; it holds the default preferences of whichever context first reached
     * getSharedPref.
     */
    private static SharedPreferences sSharedPref;

    /**
     * defaultValue is returned when the key is absent from the default store.
     */
    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return getSharedPref(context).getBoolean(key, defaultValue);
    }

    /**
     * 获取第一次登录的时间 key_sdk_save_login_date
     */
    public static String getFirstLoginDate(Context context) {
        // A null context gives an empty string, the same result as an unset date.
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE);
        String date = sharedPreferences.getString(KEY_SDK_SAVE_LOGIN_DATE, "");
        return date;
    }

    /**
     * An absent key returns DEFAULT_INT_VALUE, 0, which a caller cannot tell apart from a stored
     * 0.
     */
    public static int getIntPref(Context context, String key) {
        return getSharedPref(context).getInt(key, DEFAULT_INT_VALUE);
    }

    /**
     * 是否是第一次支付
     */
    public static boolean getIsFirstPay(Context context) {
        // A null context and an unset key both give false.
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean isFirstPay = sharedPreferences.getBoolean(KEY_SDK_ISFIRST_PAY, false);
        return isFirstPay;
    }

    /**
     * 获取是否是游客登录
     */
    public static boolean getIsTouristLogined(Context context) {
        // Unlike the other named-file accessors, this one has no null check, so context must be
        // non-null.
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean isTouristLogined = sharedPreferences.getBoolean(KEY_SDK_ISTOURISTS_LOGINED,
                false);
        return isTouristLogined;
    }

    public static long getLongPref(Context context, String key) {
        // Delegates with 0 as the default.
        return getLongPref(context, key, 0);
    }

    public static long getLongPref(Context context, String key, long defVal) {
        return getSharedPref(context).getLong(key, defVal);
    }

    /**
     * 获取用户的手机号码
     */
    public static String getPhoneNumber(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE);
        String phoneNumber = sharedPreferences.getString(KEY_SDK_PHONE_NUMBER, "");
        return phoneNumber;
    }

    private static final SharedPreferences getSharedPref(Context context) {
        // Created once and then reused, so contexts passed in later are ignored. The default
        // preferences file is per application, so any context of the app resolves to the same
        // store.
        if (sSharedPref == null) {
            sSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sSharedPref;
    }

    public static String getStringPref(Context context, String key, String defVal) {
        return getSharedPref(context).getString(key, defVal);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        Editor edt = getSharedPref(context).edit();
        edt.putBoolean(key, value);
        // apply returns immediately and writes asynchronously. A read made right afterwards still
        // sees the new value from the in-memory copy.
        edt.apply();
    }

    /**
     * 设置第一次登录的时间 key_sdk_save_login_date
     */
    public static void setFirstLoginDate(Context context, String date) {
        // A null context skips the write silently, as in the other named-file setters.
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        // This overwrites any stored date; nothing here preserves an earlier value.
        editor.putString(KEY_SDK_SAVE_LOGIN_DATE, date);
        editor.apply();
    }

    public static void setIntPref(Context context, String key, int value) {
        Editor edt = getSharedPref(context).edit();
        edt.putInt(key, value);
        edt.apply();
    }

    public static void setIntPrefSyc(Context context, String key, int value) {
        Editor edt = getSharedPref(context).edit();
        edt.putInt(key, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        edt.commit();
    }

    /**
     * 设置是否是第一次支付
     */
    public static void setIsFirstPay(Context context, boolean isFirstPay) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_SDK_ISFIRST_PAY, isFirstPay);
        editor.apply();
    }

    /**
     * 设置是否是游客登录
     */
    public static void setIsTouristLogined(Context context, boolean isTouristLogined) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_SDK_ISTOURISTS_LOGINED, isTouristLogined);
        editor.apply();
    }

    public static void setLongPref(Context context, String key, long value) {
        Editor edt = getSharedPref(context).edit();
        edt.putLong(key, value);
        edt.apply();
    }

    /**
     * 设置用户的手机号码
     */
    public static void setPhoneNumber(Context context, String phoneNumber) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SDK_PHONE_NUMBER, phoneNumber);
        editor.apply();
    }

    public static void setStringPref(Context context, String key, String value) {
        Editor edt = getSharedPref(context).edit();
        edt.putString(key, value);
        edt.apply();
    }

    public static void setStringPrefSync(Context context, String key, String value) {
        Editor edt = getSharedPref(context).edit();
        edt.putString(key, value);
        // This is the same synchronous commit as setIntPrefSyc, for when the value must be on disk
        // before the caller continues.
        edt.commit();
    }
}
