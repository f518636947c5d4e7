/*
 * Shows the currently bound phone with its middle digits masked, lets the user request an SMS code
 * for that number, and submits the typed code through loginService.checkVerifyCode. onCreate
 * fetches the shared services, closes any loading dialog and inflates the layout. It then runs
 * initView to find the widgets and initListener to attach taps to them, so initView must run
 * first. The mGetVerifyCodeReady flag is shared by the code button, the request callbacks and the
 * countdown timer, so only one code request runs at a time.
 */
package com.bradaria.sdkplay.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.newsdkplay.app.ExceptionHandler;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.LoginService;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.Callback;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PreferencesStorageUtil;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 修改绑定手机界面
 */
public class ModifyBindActivity extends BaseActivity {
    private TextView mVerifyCodeTv;
    private Button mNextStep;
    private EditText mVerifyCodeEt;
    private LoginService loginService;
    private ExceptionHandler exceptionHandler;
    /**
     * Message tag that marks countdown updates for mHandle; the Handler ignores any other what
     * value.
     */
    private static int TIMER_VERIFICATION_CODE = 1001;
    private Handler mHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIMER_VERIFICATION_CODE) {
                // Integer division turns milliseconds into whole seconds, e.g. 58999 ms shows as
                // 58.
                String tempText = (msg.arg1 / 1000) + "";
                mVerifyCodeTv.setText(tempText);
            }
        }
    };
    /**
     * Counts down 60 seconds in 1-second steps and is started only after a code request succeeds;
     * each tick is posted to the main-looper Handler, and onFinish restores the button label and
     * the ready flag.
     */
    private CountDownTimer verifyCodeTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Message message = new Message();
            message.what = TIMER_VERIFICATION_CODE;
            message.arg1 = (int) millisUntilFinished;
            mHandle.sendMessage(message);
        }

        @Override
        public void onFinish() {
            mVerifyCodeTv.setText(CommonUtils.getResourceByString(ModifyBindActivity.this, "bradaria_get_verify_code"));
            mGetVerifyCodeReady = true;
        }
    };

    /**
     * True when a new code request may be sent; set false on tap, and back to true on request
     * failure, network loss or the end of the countdown.
     */
    private boolean mGetVerifyCodeReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginService = SDKServicesManager.getInstance().loginService();
        exceptionHandler = SDKServicesManager.getInstance().exceptionHandler();
        //隐藏获取验证码loading
        LoadingDialog.close();
        setContentView(CommonUtils.getResourceByLayout(this.getApplicationContext(), "bradaria_modify_bind_oldphone"));
        //初始化view
        initView();
        //初始化监听
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks or finish callbacks touch this screen's views
        // after it is destroyed.
        verifyCodeTimer.cancel();
    }


    /**
     * 获取手机账号*号处理手机号
     */
    private String getOldPhone() {
        StringBuilder sb = new StringBuilder();
        // Each character at index 3 to 6 is replaced, so an 11-digit number such as 13800001234
        // becomes 138****1234; a number of 3 or fewer characters is shown unchanged.
        for (int i = 0; i < loginService.getOldPhone().length(); i++) {
            char c = loginService.getOldPhone().charAt(i);
            if (i >= 3 && i <= 6) {
                sb.append('*');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    private void initListener() {
        mVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the code button as tapped even when a request is pending or the countdown
                // runs; nextStep only proceeds once this flag is set.
                loginService.setClickVer(true);
                if (mGetVerifyCodeReady) {
                    // Cleared before the request so repeated taps send no duplicate request.
                    mGetVerifyCodeReady = false;
                    requestVerifyCode(loginService.getOldPhone());
                }
            }
        });

        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (isLoginAllow()) {
                    //下一步
                    nextStep();
                }
            }
        });

    }

    private void initView() {
        mNextStep = (Button) findViewById(CommonUtils.getResourceById(this, "btn_next_step"));
        TextView oldPhone = (TextView) findViewById(CommonUtils.getResourceById(this, "oldphone"));
        mVerifyCodeEt = (EditText) findViewById(CommonUtils.getResourceById(this, "uet_phone_password"));
        mVerifyCodeTv = (TextView) findViewById(CommonUtils.getResourceById(this, "tv_verification_code_timer"));
        oldPhone.setText(getOldPhone());
    }


    /**
     * 验证码有效性检验
     *
     * @return true:有效，false:无效
     */
    private boolean isLoginAllow() {
        // A null Editable fails without a message; an empty one shows a prompt toast.
        if (mVerifyCodeEt.getText() != null) {
            if (mVerifyCodeEt.getText().toString().equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_verifycode_null"));
                return false;
            }
        } else return false;

        return true;
    }

    private void nextStep() {
        //1.获取验证码
        //2.这里检查的就是老手机和验证码
        //3.获取验证码必须在原手机上
        if (!loginService.isClickVer()) {
            UiUtil.showToast(this, "请先获取验证码");
            return;
        }
        try {
            // Checks the old phone number with the typed code; any exception goes to the shared
            // ExceptionHandler instead of the click listener.
            loginService.checkVerifyCode(loginService.getOldPhone(), mVerifyCodeEt.getText().toString(), this);
        } catch (Exception e) {
            exceptionHandler.handle(e);
        }
    }

    /**
     * 发起获取手机验证码接口
     */
    private void requestVerifyCode(final String number) {
        ApiRequest.getVerifyCode(number, new Callback<JSONObject>() {
            @Override
            public void onSucc(JSONObject result) {
                // Shows 60 at once, before the timer's ticks start updating the label.
                mVerifyCodeTv.setText("60");
                verifyCodeTimer.start();

            }

            @Override
            public void onFailed(String code, String msg) {
                // Failure re-enables the button and shows the returned code to the user; the
                // countdown is not started.
                mGetVerifyCodeReady = true;
                UiUtil.showToUser(ModifyBindActivity.this, code);
            }

            @Override
            public void onNetworkDisconnect() {
                mGetVerifyCodeReady = true;
                UiUtil.showToast(SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }


    @Override
    public void clickHandler(View v) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (v.getId() == CommonUtils.getResourceById(this.getApplicationContext(), "back")) {
            // Back clears the stored phone number before closing, while close only hides the
            // loading dialog and finishes.
            PreferencesStorageUtil.setPhoneNumber(this, "");
            finish();
        } else if (v.getId() == CommonUtils.getResourceById(this.getApplicationContext(), "close")) {
            LoadingDialog.close();
            finish();
        }
    }

}
