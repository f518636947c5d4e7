/*
 * Runs phone-number registration: the user enters a number, asks for a verification code, then
 * submits number, code and password to the login service. The code-request tap validates the
 * number, saves it to preferences and calls the API; on success a 60-second CountDownTimer posts
 * ticks through a main-looper Handler that writes the remaining seconds onto the request label.
 * `mGetVerifyCodeReady` and the service's click-verification flag link the two steps. Submitting
 * needs a successful code request first, and the number in the field must equal the saved one.
 */
package com.bradaria.sdkplay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.newsdkplay.app.ExceptionHandler;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.LoginService;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.PreferencesStorageUtil;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.AgreementDialog;
import com.bradaria.sdkplay.view.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class PhoneRegisterActivity extends BaseActivity {

    /**
     * Message `what` code that marks timer ticks, so the handler ignores any other message.
     */
    private static int TIMER_VERIFICATION_CODE = 1001;

    private CheckBox mAgreementCheck;
    private Button mPhoneRegisterBtn;
    private EditText mPhoneNumberEt, mVerifyCodeEt, mPasEt;
    private TextView mVerifyCodeTv, mAgreementTv;

    public OkHttpClient mHttp;
    private Activity activity;
    private LoginService loginService;
    private ExceptionHandler exceptionHandler;
    private Boolean isAgree = false;

    /**
     * Bound to the main looper, so label updates from timer ticks always run on the UI thread.
     */
    private Handler mHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == TIMER_VERIFICATION_CODE) {
                // Integer division turns milliseconds into whole seconds, e.g. arg1 = 59400 shows
                // "59".
                String timer = (msg.arg1/1000) + "";
                mVerifyCodeTv.setText(timer);
            }
        }
    };

    /**
     * Counts 60000 ms in 1000 ms steps; each tick forwards the remaining milliseconds to `mHandle`
     * rather than touching the view directly.
     */
    private CountDownTimer verifyCodeTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Message msg = new Message();
            msg.what = TIMER_VERIFICATION_CODE;
            msg.arg1 = (int) millisUntilFinished;
            mHandle.sendMessage(msg);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label shows the request text again and another request
            // is allowed.
            mVerifyCodeTv.setText(CommonUtils.getResourceByString(PhoneRegisterActivity.this, "bradaria_get_verify_code"));
            mGetVerifyCodeReady = true;
        }
    };

    /**
     * Guards against overlapping code requests: it is cleared when a request starts and set again
     * only on failure, network loss or timer finish.
     */
    private boolean mGetVerifyCodeReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Agreement starts as accepted, and only unticking the checkbox through `checkListener`
        // turns it off.
        isAgree = true;
        super.onCreate(savedInstanceState);
        loginService = SDKServicesManager.getInstance().loginService();
        exceptionHandler = SDKServicesManager.getInstance().exceptionHandler();
        activity = this;
        setContentView(CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_phone_register_act"));
        initView();
        initListener();
    }

    private void initListener() {

        mAgreementCheck.setOnClickListener(checkListener);

        mVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = mPhoneNumberEt.getText().toString();

                if (!isChinaPhoneLegal(number)) {
                    UiUtil.showToast(CommonUtils.getResourceByString(activity, "bradaria_prompt_phone_illegal"));
                    return;
                }

                //一些基本的判断
                if (number.length() != 11 || !number.startsWith("1")) {
                    UiUtil.showToast(CommonUtils.getResourceByString(activity, "bradaria_prompt_phone_error"));
                    return;
                }
                // While a request or countdown is active, further taps do nothing.
                if (mGetVerifyCodeReady) {
                    mGetVerifyCodeReady = false;
                    // Stores the requested number so `phoneRegister` can later reject a different
                    // number typed after the code was sent.
                    PreferencesStorageUtil.setPhoneNumber(activity, number);
                    requestVerifyCode(number);
                }

            }
        });

        mAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgreementDialog.InitDialog(PhoneRegisterActivity.this).show();
            }
        });

        mPhoneRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps are dropped before validation runs.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if(isLoginAllow()) {
                    if (isAgree){
                        phoneRegister();
                    }else {
                        UiUtil.showToast("注册前先同意《用户注册许可使用协议》");
                    }
                }
            }
        });
    }

    private void initView() {
        mPhoneRegisterBtn = (Button) findViewById(CommonUtils.getResourceById(this, "btn_phone_register"));
        mPhoneNumberEt = (EditText) findViewById(CommonUtils.getResourceById(this, "uet_phone_account"));
        mVerifyCodeEt = (EditText) findViewById(CommonUtils.getResourceById(this, "uet_phone_password"));
        mPasEt = (EditText) findViewById(CommonUtils.getResourceById(this, "uet_phone_password_ensure"));
        mAgreementCheck = (CheckBox) findViewById(CommonUtils.getResourceById(this, "agreement_checkbox"));
        mVerifyCodeTv = (TextView) findViewById(CommonUtils.getResourceById(this, "tv_verification_code_timer"));
        mAgreementTv = (TextView) findViewById(CommonUtils.getResourceById(this, "agreement"));
    }

    // 11位的数字正则表达式
    private boolean isChinaPhoneLegal(String str) {
        // Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits, e.g.
        // "13812345678" passes and "12812345678" fails.
        String regExp = "^1([3-9])\\d{9}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    private boolean isLoginAllow() {
        // Checks run in a fixed order and stop at the first failure, so only one toast is shown:
        // empty number, empty password, password length, number length, number pattern, then empty
        // code.
        if (mPhoneNumberEt.getText() != null && mVerifyCodeEt.getText() != null) {
            String account = mPhoneNumberEt.getText().toString();
            String password = mPasEt.getText().toString();
            String verifyCode = mVerifyCodeEt.getText().toString();

            if (account.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_phone_null"));
                return false;
            }

            if (password.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_password_null"));
                return false;
            }
            // Accepts passwords of 7 to 20 characters inclusive, e.g. a length of 6 or 21 is
            // rejected.
            if (password.length() < 7 || password.length() > 20) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_password_error"));
                return false;
            }

            if (account.length() != 11) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_phone_error"));
                return false;
            }

            if (!isChinaPhoneLegal(account)) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_phone_illegal"));
                return false;
            }
            if (verifyCode.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_verifycode_null"));
                return false;
            }

            return true;
        }
        return false;
    }

    private void login() {
        // Records the number and password through `PasswordUtils` before the register call is
        // made.
        PasswordUtils.addOneUser(mPhoneNumberEt.getText().toString(), mPasEt.getText().toString());
        LoadingDialog.show(this, SDKStringConfig.HINT_LOGIN_LOADING);
        loginService.setLoginSource("Simba");//手机注册
        // Any exception from `register` goes to the shared exception handler instead of reaching
        // the click listener.
        try {
            loginService.register(mPhoneNumberEt.getText().toString(), mPasEt.getText().toString(), mVerifyCodeEt.getText().toString());
        } catch (Exception e) {
            exceptionHandler.handle(e);
        }
    }

    /**
     * 手机号注册
     */
    private void phoneRegister() {
        String phoneNumber = PreferencesStorageUtil.getPhoneNumber(activity);
        // The flag is set only in `requestVerifyCode`'s success callback, so registering without a
        // successful code request shows a prompt instead.
        if (loginService.isClickVer()){
            if (!mPhoneNumberEt.getText().toString().equals(phoneNumber)){
                UiUtil.showToast("当前注册的手机号与获取验证码的手机号不一致");
                return;
            }
            login();
        }else {
            UiUtil.showToast(activity,"请先获取验证码");
        }
    }

    private void requestVerifyCode(String number) {
        ApiRequest.getVerifyCode(number, new com.bradaria.sdkplay.net.Callback<JSONObject>() {
            @Override
            public void onSucc(JSONObject infoJson) {
                // Shows "60" at once, because the first `onTick` arrives only through the handler.
                mVerifyCodeTv.setText("60");
                verifyCodeTimer.start();
                // Marks on the login service that a code was sent, which `phoneRegister` later
                // requires.
                loginService.setClickVer(true);
            }

            @Override
            public void onFailed(String code, String msg) {
                mGetVerifyCodeReady = true;
                // Shows the failure code to the user; the message text is not used.
                UiUtil.showToUser(activity, code);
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

        // Both back and close clear the saved number, so the next screen does not match it against
        // an old request.
        if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "back")) {
            PreferencesStorageUtil.setPhoneNumber(this, "");
            finish();
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "close")) {
            // Close also notifies any pending login callback with `cancel` and finishes every
            // tracked activity, not just this one.
            if (loginService.getLoginCallback() != null)
                loginService.getLoginCallback().cancel();
            PreferencesStorageUtil.setPhoneNumber(this, "");
            ActivityManagerImpl.finishAllActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandle != null) {
            mHandle = null;
        }
        // Cancelling stops any further ticks and the `onFinish` call after the screen is gone.
        if (verifyCodeTimer != null)
            verifyCodeTimer.cancel();
    }

    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAgreementCheck.isChecked()) {
                setAgreeOk();
            } else {
                setAgreeNo();
            }
        }
    };

    private void setAgreeNo(){
        isAgree = false;
    }

    private void setAgreeOk(){
        isAgree = true;
    }
}
