/*
 * Shows and hides a single full-width overlay, inflated from a layout looked up by name and pinned
 * to the top of the screen through the WindowManager. All state is held in static fields, so only
 * one overlay exists at a time. isShown stops a second add while one is attached, and stops a
 * remove before anything was added.
 */
package com.bradaria.sdkplay.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class WindowUtils {
    private static final String LOG_TAG = "WindowUtils";
    private static Context mContext;

    private static WindowManager mWindowManager;
    private static View mView;

    public static Boolean isShown = false;// 是否显示

    /**
     * 隐藏弹出框
     */
    public static void hidePopupWindow() {
        // The view check also covers a hide that is called before any show has built a view.
        if (isShown && null != mView) {
            mWindowManager.removeView(mView);
            isShown = false;
        }
    }

    /**
     * 初始化View
     */
    private static View setUpView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(CommonUtils.getResourceByLayout(context, "bradaria_notice_bind"), null);
        return view;
    }

    /**
     * 显示弹出框
     */
    public static void showPopupWindow(final Context context) {
        if (isShown) {
            return;
        }

        // The WindowManager comes from the application context, while the view is inflated with
        // the caller's context.
        mContext = context.getApplicationContext();

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mView = setUpView(context);


        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // A system-alert window sits above the windows of other apps, which on Android requires
        // the overlay permission.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Not focusable, so key input still goes to whatever window lies beneath the overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        mWindowManager.addView(mView, params);
        // The flag is set only after addView returns, so a failed add leaves isShown false and a
        // later show can retry.
        isShown = true;

    }
}
