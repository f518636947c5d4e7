/*
 * Base dialog for the SDK's dialogs, built with a style looked up by name. In onCreate it makes
 * the dialog non-cancelable, centres its window, clears the background, applies named enter and
 * exit animations, and forces font scale 1. Touches with more than one pointer are swallowed.
 * Subclasses call super.onCreate before setting their own content.
 */
package com.bradaria.sdkplay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bradaria.sdkplay.utils.CommonUtils;

public class BaseDialog extends Dialog {
    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 使用 MyDialogStyle 样式创建dialog
     */
    BaseDialog(Context context) {
        // The style is resolved by name at runtime, so subclasses need no style id of their own.
        this(context, CommonUtils.getResourceByStyle(context, "MyDialogStyle"));
    }

    private BaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * 设置弹出框的渐入动画，渐出动画
     */
    private void setAnimation() {
        Window window = getWindow();
        if (window != null) {
            int animations = CommonUtils.getResourceByStyle(mContext, "MyDialogAnimation");
            window.setWindowAnimations(animations);
        }
    }

    /**
     * 设置弹出框属性规则
     */
    private void setDialogRule() {
        // Not cancelable, so the back key and outside touches do not close the dialog; only code
        // calling dismiss does.
        setCancelable(false);
        Window window = getWindow();
        if (null == window) {
            return;
        }

        //窗口位置：居中
        window.setGravity(Gravity.CENTER);
        //背景
        window.setBackgroundDrawable(null);

        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // 多点触控时直接消费事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any event with two or more pointers, e.g. a second finger going down, is consumed here
        // and never reaches the dialog's views.
        if (ev.getPointerCount() > 1) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化字体比例
     * 字体比例始终保持系统默认
     */
    public void initFontScale() {
        Resources res = mContext.getResources();
        Configuration config = res.getConfiguration();
        // Changes the configuration of the context's shared Resources, so everything else using
        // that Resources object also sees font scale 1.
        config.fontScale = 1;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before a subclass's setContentView, so window rules and
        // animations are in place before the content is built.
        setDialogRule();
        setAnimation();
        initFontScale();
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void show() {
        super.show();
    }
}
