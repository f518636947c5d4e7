/*
 * A screen that binds a guest account to a phone number and password after SMS verification.
 * Tapping the code label validates the number, saves it to preferences and calls
 * ApiRequest.getVerifyCode. On success a 60-second CountDownTimer sends each tick through a
 * main-looper Handler that shows the remaining seconds, and the login service is flagged that a
 * code was requested. The register button checks the fields, the agreement state, that flag and
 * that the number still equals the saved one, then calls loginService.guestBindRegister. Back and
 * close clear the saved number before leaving.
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
import com.bradaria.sdkplay.net.Callback;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.PreferencesStorageUtil;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.AgreementDialog;
import com.bradaria.sdkplay.view.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GuestPhoneRegisterActivity extends BaseActivity {

    /**
     * Message code shared by onTick, which sends it, and handleMessage, which only updates the
     * label for messages carrying it.
     */
    private static int TIMER_VERIFICATION_CODE = 1001;
    
    private Activity activity;
    private Button mPhoneRegisterBtn;
    private EditText mPhoneNumberEt, mVerifyCodeEt,mPasEt;
    /**
     * Starts true in onCreate, so registering is allowed until the agreement checkbox is clicked
     * into the unchecked state.
     */
    private Boolean isAgree = false;
    private CheckBox mAgreementCheck;
    private TextView mVerifyCodeTv,mAgreementTv;
    
    private LoginService loginService;
    private ExceptionHandler exceptionHandler;
    
    //处理获取验证码按钮回调过程发送的消息
    private Handler mHandle = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIMER_VERIFICATION_CODE) {
                // arg1 holds milliseconds, and integer division drops the remainder, so 59400 ms
                // shows as "59".
                int second = msg.arg1 / 1000;// 毫秒转化为秒
                String time = "" + second;
                mVerifyCodeTv.setText(time);
            }
        }
    };

    /**
     * Counts down 60 seconds in 1-second steps and is started only by a successful code request;
     * onFinish restores the label text and re-enables requests.
     */
    private CountDownTimer verifyCodeTimer = new CountDownTimer(60 * 1000, 1 * 1000) {

        @Override
        public void onFinish() {// 60s结束后调用设置获取验证码
            mVerifyCodeTv.setText(CommonUtils.getResourceByString(GuestPhoneRegisterActivity.this, "bradaria_get_verify_code"));
            mGetVerifyCodeReady = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Message message = new Message();
            message.what = TIMER_VERIFICATION_CODE;
            // The cast cannot overflow, since the remaining time is at most 60000 ms.
            message.arg1 = (int) millisUntilFinished;
            mHandle.sendMessage(message);
        }
    };
    
    /**
     * Set false while a code request or its countdown is running, and set true again on failure,
     * on network loss or when the timer finishes, so extra taps on the label are ignored in
     * between.
     */
    private boolean mGetVerifyCodeReady = true;

    @Override
    public void clickHandler(View v) {
        // Fast repeated taps are dropped before the back or close ids are checked.
        if (CommonUtils.isFastClick()) {// 防止重复点击 
            return;
        }
        if (v.getId() == CommonUtils
                .getResourceById(getApplicationContext(), "back")) {
            // Clearing the saved number means a stale number cannot later pass the match check in
            // phoneRegister.
            PreferencesStorageUtil.setPhoneNumber(this, "");
            this.finish();

        } else if (v.getId() == CommonUtils.getResourceById(
                getApplicationContext(), "close")) {
            PreferencesStorageUtil.setPhoneNumber(this, "");
            // Close ends every activity tracked by ActivityManagerImpl, not just this one.
            ActivityManagerImpl.finishAllActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Agreement defaults to accepted before the base class runs.
        isAgree = true;
        super.onCreate(savedInstanceState);
        loginService = SDKServicesManager.getInstance().loginService();
        exceptionHandler = SDKServicesManager.getInstance().exceptionHandler();
        activity = this;
        setContentView(CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_phone_register_guest_act"));
        // initView must run first, because initListener attaches listeners to the views it finds.
        initView();
        initListener();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandle != null) {
            mHandle = null;
        }
        if(verifyCodeTimer != null) {
            // Cancelling stops further onTick and onFinish calls once the activity is destroyed.
            verifyCodeTimer.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Copies the checkbox's state after each click into isAgree.
     */
    private View.OnClickListener checkListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(mAgreementCheck.isChecked()){
                setAgreeOk();
            }else{
                setAgreeNo();
            }
        }
    };
    private void initListener(){
        
        mAgreementCheck.setOnClickListener(checkListener);
        // 获取验证码的监听
        mVerifyCodeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNo = mPhoneNumberEt.getText().toString();
                // The pattern already requires 11 digits starting with 1, so numbers rejected here
                // get the "illegal" prompt.
                if (!isChinaPhoneLegal(phoneNo)) {
                    UiUtil.showToast(CommonUtils.getResourceByString(GuestPhoneRegisterActivity.this, "bradaria_prompt_phone_illegal"));
                    return;
                }

                if (phoneNo.length() == 11 && phoneNo.startsWith("1")) {

                    // The flag is cleared before the request, so a second tap cannot start another
                    // request or countdown.
                    if (mGetVerifyCodeReady) {
                        mGetVerifyCodeReady = false;
                        // The number saved here is compared with the field in phoneRegister, so
                        // editing the number after requesting a code blocks registration.
                        PreferencesStorageUtil.setPhoneNumber(activity, phoneNo);
                        requestVerifyCode(phoneNo);
                    }
                } else {
                    UiUtil.showToast(CommonUtils.getResourceByString(GuestPhoneRegisterActivity.this, "bradaria_prompt_phone_error"));
                }
            }
        });

        mAgreementTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AgreementDialog.InitDialog(GuestPhoneRegisterActivity.this).show();
            }
        });

        // 注册的监听
        mPhoneRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The register button has its own fast-click guard, since clickHandler handles
                // only the back and close ids.
                if (CommonUtils.isFastClick()) {// 防止重复点击
                    return;
                }
                // The field checks run before the agreement check, so a field error is reported
                // first.
                if (isLoginAllow()) {
                    if(isAgree){
                        phoneRegister();
                    }else{
                        UiUtil.showToast("注册前先同意《用户注册许可使用协议》");
                    }

                }
            }
        });
    }
    private void initView(){

        mPhoneRegisterBtn = (Button) findViewById(CommonUtils.getResourceById(
                this, "guest_btn_phone_register"));
       
        mPhoneNumberEt = (EditText) findViewById(CommonUtils
                .getResourceById(GuestPhoneRegisterActivity.this,
                        "guest_uet_phone_account"));
        mVerifyCodeEt = (EditText) findViewById(CommonUtils
                .getResourceById(GuestPhoneRegisterActivity.this,
                        "guest_uet_phone_password"));
        mPasEt = (EditText) findViewById(CommonUtils
                .getResourceById(GuestPhoneRegisterActivity.this,
                        "guest_uet_phone_password_ensure"));
        mAgreementCheck = (CheckBox)findViewById(CommonUtils
                .getResourceById(GuestPhoneRegisterActivity.this,
                        "guest_agreement_checkbox"));
        mVerifyCodeTv = (TextView) findViewById(CommonUtils
                .getResourceById(GuestPhoneRegisterActivity.this,
                        "guest_tv_verification_code_timer"));
        mAgreementTv = (TextView) findViewById(CommonUtils
                .getResourceById(GuestPhoneRegisterActivity.this,
                        "guest_agreement"));
    }

    /**
     * Requires 1, then a digit from 3 to 9, then nine more digits: "13812345678" matches, and
     * "12812345678" fails at the second digit.
     */
    private boolean isChinaPhoneLegal(String str) {
        Pattern p = Pattern.compile("^1([3-9])\\d{9}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with its own toast: phone
     * empty, password empty, password length, phone length, phone pattern, code empty.
     */
    private boolean isLoginAllow() {

        if (mPhoneNumberEt.getText() == null
                || mVerifyCodeEt.getText() == null) {
            return false;
        } else {
            String phoneNo = mPhoneNumberEt.getText().toString();
            String password = mPasEt.getText().toString();
            String verifyCode = mVerifyCodeEt.getText().toString();

            if (phoneNo.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_phone_null"));
                return false;
            }
            if (password.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_password_null"));
                return false;
            }
            // Passwords of 7 to 20 characters, inclusive, pass: 6 characters fails and 20 passes.
            if (password.length() < 7 || password.length() > 20) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_password_error"));
                return false;
            }
            if (phoneNo.length() != 11) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_phone_error"));
                return false;
            }

            if (!isChinaPhoneLegal(phoneNo)) {

                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_phone_illegal"));
                return false;
            }

            if (verifyCode.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_verifycode_null"));
                return false;
            }
            return true;
        }
    }

    private void login() {
        PasswordUtils.addOneUser(mPhoneNumberEt.getText().toString(), mPasEt.getText().toString());
        // The loading dialog is shown before the service call, and any exception thrown by that
        // call goes to the shared exception handler.
        LoadingDialog.show(this, SDKStringConfig.HINT_LOGIN_LOADING);
        // The login source is set on the service before guestBindRegister is called.
        loginService.setLoginSource("Simba");
        try {
            loginService.guestBindRegister(mPhoneNumberEt.getText().toString(), mPasEt.getText().toString(), mVerifyCodeEt.getText().toString());
        } catch (Exception e) {
            exceptionHandler.handle(e);
        }
    }
    /**
     * Registration needs both the service's click flag, set only by a successful code request, and
     * a phone field that matches the number saved when the code was requested.
     */
    private void phoneRegister(){

        String phoneStr = PreferencesStorageUtil.getPhoneNumber(activity);
        if (loginService.isClickVer()) {
            if (!mPhoneNumberEt.getText().toString().equals(phoneStr)) {
                UiUtil.showToast("当前注册的手机号与获取验证码的手机号不一致");
                return;
            }
            login();

        } else {
            UiUtil.showToast(activity, "请先获取验证码");
        }
    }
    private void requestVerifyCode(String phoneNo) {
        ApiRequest.getVerifyCode(phoneNo, new Callback<JSONObject>() {

            @Override
            public void onSucc(final JSONObject data) {
                // Shows "60" at once, before the first tick message reaches the handler.
                mVerifyCodeTv.setText("60");
                verifyCodeTimer.start();
                // This is the flag phoneRegister checks through isClickVer.
                loginService.setClickVer(true);
            }

            @Override
            public void onFailed(String errCode, String msg) {
                // 恢复到最初的界面
                mGetVerifyCodeReady = true;
                // The error code, not msg, is what gets passed to showToUser.
                UiUtil.showToUser(activity, errCode);
            }

            @Override
            public void onNetworkDisconnect() {
                // 恢复到最初的界面
                mGetVerifyCodeReady = true;
                UiUtil.showToast(SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }
    private void setAgreeNo(){
       
        isAgree = false;
    }
    private void setAgreeOk(){
       
        isAgree = true;
    }
}
