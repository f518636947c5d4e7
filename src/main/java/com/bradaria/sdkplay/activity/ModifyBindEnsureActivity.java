/*
 * Takes a new phone number and an SMS code and rebinds the account to that number through
 * loginService.rebindPhoneNumber, which also receives the value from loginService.getOldCode. The
 * phone number kept by PreferencesStorageUtil ties the steps together. onCreate clears it, a
 * successful code request stores the number the code was sent to, and modifyBind refuses a
 * submission whose number differs. The code button, the countdown timer and the request callbacks
 * share mGetVerifyCodeReady, so only one request runs at a time, and isLoginAllow checks the
 * fields before modifyBind runs.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 确认修改绑定手机
 */
public class ModifyBindEnsureActivity extends BaseActivity {
    /**
     * Holds this activity for use as the Context inside listeners and network callbacks.
     */
    private Activity activity;
    private Button mModifyEnsure;
    private EditText mNewPhone, mNewCode;
    private TextView mVerifyCodeTv;
    private LoginService loginService;
    private ExceptionHandler exceptionHandler;
    private static int TIMER_VERIFICATION_CODE = 1001;
    private Handler mHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIMER_VERIFICATION_CODE) {
                // Whole seconds by integer division, e.g. an arg1 of 42500 shows 42.
                String tempText = (msg.arg1 / 1000) + "";
                mVerifyCodeTv.setText(tempText);
            }
        }
    };
    /**
     * 60-second countdown with one tick per second, started only after a code request succeeds;
     * onFinish restores the label and allows a new request.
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
            mVerifyCodeTv.setText(CommonUtils.getResourceByString(ModifyBindEnsureActivity.this, "bradaria_get_verify_code"));
            mGetVerifyCodeReady = true;
        }
    };

    private boolean mGetVerifyCodeReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginService = SDKServicesManager.getInstance().loginService();
        exceptionHandler = SDKServicesManager.getInstance().exceptionHandler();
        //隐藏获取验证码loading
        LoadingDialog.close();
        activity = this;
        // Clears any number stored earlier, so a submission here only matches a code requested on
        // this screen.
        PreferencesStorageUtil.setPhoneNumber(this, "");
        setContentView(CommonUtils.getResourceByLayout(activity, "bradaria_modify_bind_newphone"));
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        verifyCodeTimer.cancel();
    }

    private void initListener() {
        mVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set on every tap, even with an empty number field or while the countdown runs;
                // modifyBind only checks that this flag is set.
                loginService.setClickVer(true);
                if (mGetVerifyCodeReady) {
                    // An empty number shows a toast and leaves the ready flag true, so the user
                    // can tap again after typing.
                    if (mNewPhone.getText().toString().equals("")) {
                        UiUtil.showToast(activity, "请先填入手机号再获取验证码");
                        return;
                    }
                    mGetVerifyCodeReady = false;
                    requestVerifyCode(mNewPhone.getText().toString());
                }
            }
        });

        mModifyEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                //修改绑定
                if (isLoginAllow()) {
                    //修改绑定
                    modifyBind(mNewPhone.getText().toString(), mNewCode.getText().toString());
                }
            }
        });
    }

    private void initView() {
        mModifyEnsure = (Button) findViewById(CommonUtils.getResourceById(activity, "btn_modify_ensure"));
        mNewPhone = (EditText) findViewById(CommonUtils.getResourceById(activity, "uet_phone_account"));
        mNewCode = (EditText) findViewById(CommonUtils.getResourceById(activity, "uet_phone_password"));
        mVerifyCodeTv = (TextView) findViewById(CommonUtils.getResourceById(activity, "tv_verification_code_timer"));
    }


    /**
     * 判断手机的合法性
     *
     * @param phoneNumber 手机号
     * @return true:合法,false:非法
     */
    public static boolean isChinaPhoneLegal(String phoneNumber) {
        // Matches exactly 11 digits starting with 1 whose second digit is 3 to 9, e.g. 13912345678
        // passes and 12012345678 fails on its second digit.
        String regex = "^1([3-9])\\d{9}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * 手机号和验证码有效性检验
     *
     * @return true:有效，false:无效
     */
    private boolean isLoginAllow() {
        // Checks in order: null fields fail without a message, then an empty number, a number
        // rejected by isChinaPhoneLegal and an empty code each show their own toast and fail.
        if (mNewPhone.getText() != null && mNewCode.getText() != null) {
            String phoneNumber = mNewPhone.getText().toString();
            String verifyCode = mNewCode.getText().toString();
            if (phoneNumber.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_phone_null"));
                return false;
            } else if (!isChinaPhoneLegal(phoneNumber)) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_phone_illegal"));
                return false;
            } else if (verifyCode.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_verifycode_null"));
                return false;
            }
        } else return false;

        return true;
    }


    /**
     * 修改绑定安全手机号
     */
    private void modifyBind(final String newPhoneNumber, String verifyCode) {
        if (!loginService.isClickVer()) {
            //没有点击获取验证码
            UiUtil.showToast(activity, "请先获取验证码");
            return;
        } else {
            //判断获取验证码的手机号与提交的手机号一致
            if (!PreferencesStorageUtil.getPhoneNumber(activity).equals(newPhoneNumber)) {
                UiUtil.showToast(activity, "手机号与获取验证码的手机号不一致");
                return;
            }
            //获取验证码之后，点击提交按钮
            try {
                // Exceptions from the rebind call go to the shared ExceptionHandler instead of
                // reaching the click listener.
                loginService.rebindPhoneNumber(loginService.getOldCode(), verifyCode, newPhoneNumber);
            } catch (Exception e) {
                exceptionHandler.handle(e);
            }
        }
    }

    /**
     * 发起获取手机验证码接口
     */
    private void requestVerifyCode(final String number) {
        ApiRequest.getVerifyCode(number, new Callback<JSONObject>() {
            @Override
            public void onSucc(JSONObject result) {
                // Stores the number only on success, and this is the value modifyBind later
                // compares against.
                PreferencesStorageUtil.setPhoneNumber(activity, number);
                mVerifyCodeTv.setText("60");
                verifyCodeTimer.start();

            }

            @Override
            public void onFailed(String code, String msg) {
                // On failure or network loss the button is re-enabled and no number is stored.
                mGetVerifyCodeReady = true;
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
        if (v.getId() == CommonUtils.getResourceById(this.getApplicationContext(), "back")) {
            // Back clears the stored number and finishes this screen; close calls
            // ActivityManagerImpl.finishAllActivity instead of finish.
            PreferencesStorageUtil.setPhoneNumber(this, "");
            finish();
        } else if (v.getId() == CommonUtils.getResourceById(this.getApplicationContext(), "close")) {
            ActivityManagerImpl.finishAllActivity();
        }
    }

}
