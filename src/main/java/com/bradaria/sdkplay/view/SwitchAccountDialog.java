/*
 * Offers account actions in a dialog. Switching opens the login activity and closes the dialog,
 * binding opens the bind-modify activity and keeps it open, and closing dismisses it and reports
 * cancel to the login callback. The bind entry is hidden for third-party or tourist logins.
 * onCreate first closes any loading dialog, then fetches the login service that initView and the
 * listeners rely on.
 */
package com.bradaria.sdkplay.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.LoginService;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.activity.ModifyBindActivity;
import com.bradaria.sdkplay.utils.CommonUtils;

import java.lang.ref.WeakReference;

public class SwitchAccountDialog extends BaseDialog {
    private static WeakReference<SwitchAccountDialog> mInstance;
    private final Context mContext;
    private RelativeLayout rlCheckoutBtn;
    private RelativeLayout rlBindBtn;
    private Button mCloseBtn;
    /**
     * Fetched in onCreate; initView and the close listener read it, so both depend on onCreate
     * having run.
     */
    private LoginService loginService;

    private SwitchAccountDialog(Context context) {
        super(context);
        this.mContext = context;
        mInstance = new WeakReference<>(this);
    }

    public static SwitchAccountDialog InitDialog(Context context) {
        singleInstance(context);
        return mInstance.get();
    }

    private void initListener() {
        // One Intent is shared by both buttons, and each click sets its own target class just
        // before starting.
        Intent intent = new Intent();
        rlCheckoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                // Switching ends this dialog, while the bind button below leaves it open.
                dismiss();
            }
        });
        rlBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(mContext, ModifyBindActivity.class);
                mContext.startActivity(intent);
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first; cancel is then reported only if a login callback is
                // registered.
                dismiss();
                if (loginService.getLoginCallback() != null) {
                    loginService.getLoginCallback().cancel();
                }
            }
        });
    }

    private void initView() {
        rlCheckoutBtn = (RelativeLayout) findViewById(CommonUtils.getResourceById(mContext, "rl_switch_checkout"));
        rlBindBtn = (RelativeLayout) findViewById(CommonUtils.getResourceById(mContext, "rl_switch_bind"));
        mCloseBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "close"));

        // Binding is hidden for a third-party or tourist session; otherwise the layout's default
        // visibility stays.
        if (loginService.isThirdPartLogin() || loginService.isTouristMode()) {
            rlBindBtn.setVisibility(View.GONE);
        }
    }

    private static void singleInstance(Context context) {
        // A handle whose dialog was collected, or was built for another (e.g. destroyed) activity,
        // counts as none.
        if (mInstance == null || mInstance.get() == null || mInstance.get().mContext != context) {
            new SwitchAccountDialog(context);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any loading dialog still on screen is closed before this dialog builds its content.
        LoadingDialog.close();

        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_account_switch_act"));
        loginService = SDKServicesManager.getInstance().loginService();
        initView();
        initListener();
    }
}
