/*
 * Shows a non-cancelable notice about play-time and top-up limits for minors, with one confirm
 * button. showDialog stores the caller's callback in a static field and then shows the single
 * dialog kept for that context through a weak handle. Confirm invokes that callback and dismisses,
 * and dismiss clears the handle so the next call builds a new dialog.
 */
package com.bradaria.sdkplay.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.bradaria.newsdkplay.app.AntiAddictionTipsCallBack;
import com.bradaria.sdkplay.utils.CommonUtils;

import java.lang.ref.WeakReference;

public class AntiAddictionTipsDialog extends BaseDialog {
    /**
     * Static and read at click time, so the callback set by the latest showDialog is the one
     * confirm calls.
     */
    public static AntiAddictionTipsCallBack antiAddictionTipsCallBack;
    private static WeakReference<AntiAddictionTipsDialog> mInstance = null;
    /**
     * 上下文
     */
    private final Context mContext;

    private AntiAddictionTipsDialog(Context context) {
        super(context);
        this.mContext = context;
        // Self-registration lets InitDialog hand back the dialog just built.
        mInstance = new WeakReference<>(this);
    }

    public static AntiAddictionTipsDialog InitDialog(Context context) {
        singleInstance(context);
        return mInstance.get();
    }

    private void initListener() {
        Button button = findViewById(CommonUtils.getResourceById(mContext, "confirm_btn"));
        button.setOnClickListener(v-> {
            // The callback runs before the dismiss. Since the base dialog is not cancelable,
            // confirm is the only way out that reports back.
            antiAddictionTipsCallBack.confirm();
            dismiss();
        });
    }

    private void initView() {
        TextView textView = findViewById(CommonUtils.getResourceById(mContext, "antiaddiction_tips_text"));
        // Fixed notice text shown unchanged; it is not taken from resources.
        String text = "如果您是未成年人，请在家长监督下填写自己真实的身份证信息，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，对您有以下限制：\n" +
                "游戏登录：\n" +
                "每周五、周六、周日和法定节假日每日晚20时至21时提供1小时网络游戏服务。其他时段将不以任何形式为未成年人提供网络游戏服务。\n" +
                "游戏充值：\n" +
                "1.未满8周岁的用户无法充值。\n" +
                "2.8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。\n" +
                "3.16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。\n" +
                "注意：法定节假日是指“元旦1天，春节3天，清明节1天，劳动节1天，端午节1天，中秋节1天，国庆节3天”共11天假期。\n";
        textView.setText(text);
    }

    public static void showDialog(final Activity context, AntiAddictionTipsCallBack antiAddictionTipsCallBack) {
        // The callback must be set before show, because the button reads the static field.
        AntiAddictionTipsDialog.antiAddictionTipsCallBack = antiAddictionTipsCallBack;
        InitDialog(context).show();
    }

    /**
     * 保持instance单例
     */
    private static void singleInstance(Context context) {
        // A handle whose dialog was collected, or was built for another (e.g. destroyed) activity,
        // counts as none.
        if (mInstance == null || mInstance.get() == null || mInstance.get().mContext != context) {
            new AntiAddictionTipsDialog(context);
        }
    }

    /**
     * 关闭dialog并清除实例化的dialog
     */
    @Override
    public void dismiss() {
        // Clearing the handle forces a fresh dialog on the next showDialog.
        super.dismiss();

        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_antiaddiction_tips_dialog"));
        // 初始化view
        initView();
        // 初始化监听事件
        initListener();
    }

}
