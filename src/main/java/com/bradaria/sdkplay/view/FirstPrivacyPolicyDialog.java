/*
 * Shows a one-time consent dialog before the host app continues. showDialog reads a stored flag
 * and either calls agree on the callback at once or opens the dialog on the UI thread. The body
 * text holds four tappable titles that open the user-agreement and privacy-policy activities. The
 * ok button saves consent and calls agree; either close button calls refuse and ends the process.
 * The callback and preferences are static fields set by showDialog, and a weak static handle lets
 * repeat calls for the same context reuse one dialog.
 */
package com.bradaria.sdkplay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradaria.newsdkplay.app.FirstPrivacyPolicyCallBack;
import com.bradaria.sdkplay.activity.PrivacyPolicyActivity;
import com.bradaria.sdkplay.activity.UserAgreementActivity;
import com.bradaria.sdkplay.utils.CommonUtils;

import java.lang.ref.WeakReference;

public class FirstPrivacyPolicyDialog extends BaseDialog {
    /**
     * Set by the constructor and reset to null by dismiss, so InitDialog after a dismiss builds a
     * fresh dialog.
     */
    private static WeakReference<FirstPrivacyPolicyDialog> mInstance;
    private final Context mContext;

    /**
     * Assigned by showDialog and read by the button listeners, so showDialog must run before any
     * button is tapped.
     */
    public static FirstPrivacyPolicyCallBack firstPrivacyPolicyCallBack;
    /**
     * Opened by showDialog; the ok button writes the consent flag into it.
     */
    public static SharedPreferences sharedPreferences;

    private FirstPrivacyPolicyDialog(Context context) {
        super(context);
        this.mContext = context;
        mInstance = new WeakReference<>(this);
    }

    /**
     * Reuses the held dialog if there is one for this context, otherwise creates one.
     */
    public static FirstPrivacyPolicyDialog InitDialog(Context context) {
        singleInstance(context);
        return mInstance.get();
    }

    private void initListener() {
        // Both close buttons get the same refusal handler; only ok_btn records consent.
        Button firstCloseTv = (Button) findViewById(CommonUtils.getResourceById(mContext, "close"));
        Button secondCloseTv = (Button) findViewById(CommonUtils.getResourceById(mContext, "close_btn"));
        Button okBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "ok_btn"));
        firstCloseTv.setOnClickListener(v -> {
            //关闭应用
            firstPrivacyPolicyCallBack.refuse();
            // refuse is reported before the process ends. Nothing is written to preferences, so
            // the dialog shows again on the next launch.
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
            dismiss();
        });
        secondCloseTv.setOnClickListener(v -> {
            //关闭应用
            firstPrivacyPolicyCallBack.refuse();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
            dismiss();
        });
        okBtn.setOnClickListener(v -> {
            // agree runs before the flag is saved. Once the flag is true, later showDialog calls
            // skip the dialog and call agree directly.
            firstPrivacyPolicyCallBack.agree();
            sharedPreferences.edit().putBoolean("UserAgreementResult", true).apply();
            dismiss();
        });
    }

    private void initView() {
        TextView privacyPolicyTipText = (TextView) findViewById(CommonUtils.getResourceById(mContext, "privacy_policy_tip_text"));
        // Each title occurrence gets its own SpannableString and span object. The span covers 0 to
        // the full text length, so a tap anywhere on the bracketed title opens its activity.
        SpannableString ssUserOne = new SpannableString("《北辰网络用户协议》");
        ssUserOne.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(mContext, UserAgreementActivity.class);
                // The dialog stays open, so the user comes back to it after reading.
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Applied after super so the links draw blue and underlined.
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        }, 0, "《北辰网络用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssPrivacyPolicyOne = new SpannableString("《北辰网络隐私政策》");
        ssPrivacyPolicyOne.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(mContext, PrivacyPolicyActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        }, 0, "《北辰网络隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ssUserTwo = new SpannableString("《北辰网络用户协议》");
        ssUserTwo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(mContext, UserAgreementActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        }, 0, "《北辰网络用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssPrivacyPolicyTwo = new SpannableString("《北辰网络隐私政策》");
        ssPrivacyPolicyTwo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(mContext, PrivacyPolicyActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        }, 0, "《北辰网络隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Builds the body as plain text with the four links between: the intro, the first link
        // pair joined by a conjunction, the SDK data-collection notice, then the second pair and
        // the prompt to tap agree.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在使用我们的服务前，请您务必审慎阅读，充分理解");
        spannableStringBuilder.append(ssUserOne);
        spannableStringBuilder.append("和");
        spannableStringBuilder.append(ssPrivacyPolicyOne);
        spannableStringBuilder.append("各条款，了解我们对您个人信息的处理规则。同时，您应特别注意前述协议中免除或限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。\n" +
                "本游戏内嵌了第三方SDK，用于提供和优化我们的服务。这些第三方SDK在配合我们向您提供更全面的服务时，可能会收集您的个人信息。具体第三方SDK及信息收集内容请详见《隐私政策》附件三部分。\n" +
                "请您知悉，为保障App的安全稳定运行及正常数据统计，在您同意APP隐私政策后，我们将进行集成SDK的初始化工作，我们会收集并记录您的设备信息，包括IMEI、IMSI、Android ID、Mac地址、应用安装列表。\n\n" +
                "如您已详细阅读并同意");
        spannableStringBuilder.append(ssUserTwo);
        spannableStringBuilder.append("和");
        spannableStringBuilder.append(ssPrivacyPolicyTwo);
        spannableStringBuilder.append("，请点击【同意】开始使用我们的服务。");
        privacyPolicyTipText.setText(spannableStringBuilder);
        // Without LinkMovementMethod the ClickableSpans render but get no taps.
        privacyPolicyTipText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void showDialog(final Activity activity, FirstPrivacyPolicyCallBack callBack) {
        firstPrivacyPolicyCallBack = callBack;
        // The same name serves as both the preferences file and the boolean key inside it; the
        // flag reads false when it was never written.
        sharedPreferences = activity.getSharedPreferences("UserAgreementResult", Context.MODE_PRIVATE);
        boolean value = sharedPreferences.getBoolean("UserAgreementResult", false);

        if (!value) {
            // Posted with runOnUiThread so a caller that is not on the main thread can still show
            // the dialog.
            activity.runOnUiThread(() -> InitDialog(activity).show());
        } else {
            // Consent is already stored, so the callback fires on the caller's thread and no
            // dialog is built.
            firstPrivacyPolicyCallBack.agree();
        }
    }

    /**
     * Only builds a dialog when no handle to a dialog for this context is held. The constructor
     * stores the handle itself.
     */
    private static void singleInstance(Context context) {
        // A handle whose dialog was collected, or was built for another (e.g. destroyed) activity,
        // counts as none.
        if (mInstance == null || mInstance.get() == null || mInstance.get().mContext != context) {
            new FirstPrivacyPolicyDialog(context);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the handle makes the next InitDialog build a new dialog rather than reuse this
        // one.
        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up by name, so initView and initListener must come after
        // setContentView.
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_first_privacy_policy_dialog"));
        initView();
        initListener();
    }
}
