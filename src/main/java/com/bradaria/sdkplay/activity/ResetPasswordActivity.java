/*
 * Resets a password by phone: the user requests a verification code, which starts a 60-second
 * countdown on the code label, then submits phone, new password and code to
 * loginService.changePassword. The code request saves the phone number in preferences and the
 * submit compares the field against it, so the code must come from the same number; the back and
 * close buttons clear that saved number. mGetVerifyCodeReady gates code requests, and
 * loginService's click flag must be set by tapping the code label before a submit is accepted.
 */
package com.bradaria.sdkplay.activity;

import android.content.Context;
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
import com.bradaria.newsdkplay.services.InitService;
import com.bradaria.newsdkplay.services.LoginService;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.Callback;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PreferencesStorageUtil;
import com.bradaria.sdkplay.utils.UiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
    /**
     * Set in onCreate to initService.getActivity(), the host activity rather than this one. It
     * supplies resource strings, view ids and the preferences that hold the saved phone number.
     */
    private Context mContext = null;
    private Button mPhoneResetBtn;
    private EditText mPhoneNumberEt;
    private EditText mVerifyCodeEt;
    private EditText mPasEt;
    private TextView mVerifyCodeTv;

    private InitService initService;
    private LoginService loginService;
    private ExceptionHandler exceptionHandler;

    /**
     * Message tag shared by the timer's onTick and mHandle; mHandle ignores messages with any
     * other what.
     */
    private static int TIMER_VERIFICATION_CODE = 1001;

    /**
     * True when a new code request may start. It is set false before the request and back to true
     * on request failure, on network loss, or when the countdown finishes; a successful request
     * leaves it false until onFinish.
     */
    private boolean mGetVerifyCodeReady = true;

    /**
     * Bound to the main looper, so the label is updated on the UI thread. arg1 holds the remaining
     * milliseconds and integer division gives whole seconds: 59,400 ms shows 59.
     */
    private Handler mHandle =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == TIMER_VERIFICATION_CODE) {
                        String emit = msg.arg1 / 1000 + "";
                        mVerifyCodeTv.setText(emit);
                    }
                }
            };

    private CountDownTimer verifyCodeTimer =
            new CountDownTimer(60 * 1000, 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Message message = new Message();
                    message.what = TIMER_VERIFICATION_CODE;
                    message.arg1 = (int) millisUntilFinished;
                    mHandle.sendMessage(message);
                }

                @Override
                public void onFinish() {
                    mVerifyCodeTv.setText(
                            CommonUtils.getResourceByString(
                                    mContext, "bradaria_get_verify_code"
                            )
                    );
                    mGetVerifyCodeReady = true;
                }
            };

    private void initListener() {
        mVerifyCodeTv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set on every tap, including taps rejected by the checks below.
                        loginService.setClickVer(true);
                        String phoneNumber = mPhoneNumberEt.getText().toString();
                        // The pattern accepts exactly 11 digits: a 1, then a digit from 3 to 9,
                        // then nine more digits.
                        if (!isChinaPhoneLegal(phoneNumber)) {
                            UiUtil.showToast(
                                    CommonUtils.getResourceByString(
                                            mContext, "bradaria_prompt_phone_illegal"
                                    )
                            );
                            return;
                        }
                        if (phoneNumber.length() == 11 && phoneNumber.startsWith("1")) {
                            // While a request is pending or the countdown runs, further taps do
                            // nothing. The number is saved before the request so the submit
                            // handler can compare against it.
                            if (mGetVerifyCodeReady) {
                                mGetVerifyCodeReady = false;
                                // 保存当前输入的手机号
                                PreferencesStorageUtil.setPhoneNumber(
                                        mContext, phoneNumber
                                );
                                requestVerifyCode(phoneNumber);
                            }
                        } else {
                            UiUtil.showToast(
                                    CommonUtils.getResourceByString(
                                            mContext, "bradaria_prompt_phone_error"
                                    )
                            );
                        }
                    }
                }
        );

        mPhoneResetBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CommonUtils.isFastClick()) {
                            return;
                        }
                        // isLoginAllow shows its own toast on failure. After it passes, a code
                        // must have been requested, the number must match the pattern, and it must
                        // equal the number saved at request time.
                        if (isLoginAllow()) {
                            if (loginService.isClickVer()) {
                                if (!isChinaPhoneLegal(mPhoneNumberEt.getText().toString())) {
                                    UiUtil.showToast(
                                            CommonUtils.getResourceByString(
                                                    mContext, "bradaria_prompt_phone_illegal"
                                            )
                                    );
                                    return;
                                }
                                // 重置密码前对比的字段
                                String oldPhone = PreferencesStorageUtil.getPhoneNumber(mContext);
                                if (mPhoneNumberEt.getText().toString().equals(oldPhone)) {
                                    try {
                                        // Arguments go as phone, the field bound to
                                        // uet_phone_password_ensure, then the field bound to
                                        // uet_phone_password. Any exception is passed to the
                                        // shared exceptionHandler.
                                        loginService.changePassword(
                                                mPhoneNumberEt.getText().toString(),
                                                mPasEt.getText().toString(),
                                                mVerifyCodeEt.getText().toString()
                                        );
                                    } catch (Exception e) {
                                        exceptionHandler.handle(e);
                                    }
                                } else {
                                    UiUtil.showToast("当前注册的手机号与获取验证码的手机号不一致");
                                }
                            } else {
                                UiUtil.showToast(mContext, "请先获取验证码");
                            }
                        }
                    }
                }
        );
    }

    /**
     * Resolves ids by resource name through mContext, so it needs setContentView and mContext to
     * be set first.
     */
    private void initView() {
        mPhoneResetBtn =
                (Button)
                        findViewById(
                                CommonUtils.getResourceById(mContext, "btn_phone_reset")
                        );
        mPhoneNumberEt =
                (EditText)
                        findViewById(
                                CommonUtils.getResourceById(mContext, "uet_phone_account")
                        );
        mVerifyCodeEt =
                (EditText)
                        findViewById(
                                CommonUtils.getResourceById(mContext, "uet_phone_password")
                        );
        mPasEt =
                (EditText)
                        findViewById(
                                CommonUtils.getResourceById(
                                        mContext, "uet_phone_password_ensure"
                                )
                        );
        mVerifyCodeTv =
                (TextView)
                        findViewById(
                                CommonUtils.getResourceById(
                                        mContext, "tv_verification_code_timer"
                                )
                        );
    }

    // 验证手机号有效性
    private boolean isChinaPhoneLegal(String phoneNumber) {
        String regExp = "^1([3-9])\\d{9}$";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    // 校验输入的手机号、密码和验证码
    private boolean isLoginAllow() {
        if (mPhoneNumberEt.getText() == null || mVerifyCodeEt.getText() == null) {
            return false;
        }
        String phoneNumber = mPhoneNumberEt.getText().toString();
        String userPassword = mPasEt.getText().toString();
        String userVerifyCode = mVerifyCodeEt.getText().toString();
        if (phoneNumber.equals("")) {
            UiUtil.showToast(
                    CommonUtils.getResourceByString(mContext, "bradaria_prompt_phone_null")
            );
            return false;
        }
        if (userPassword.equals("")) {
            UiUtil.showToast(
                    CommonUtils.getResourceByString(mContext, "bradaria_prompt_password_null")
            );
            return false;
        }
        if (userPassword.length() < 7 || userPassword.length() > 19) {
            UiUtil.showToast(
                    CommonUtils.getResourceByString(
                            mContext, "bradaria_prompt_password_error"
                    )
            );
            return false;
        }
        if (phoneNumber.length() != 11) {
            UiUtil.showToast(
                    CommonUtils.getResourceByString(mContext, "bradaria_prompt_phone_error")
            );
            return false;
        }
        if (userVerifyCode.equals("")) {
            UiUtil.showToast(
                    CommonUtils.getResourceByString(
                            mContext, "bradaria_prompt_verifycode_null"
                    )
            );
            return false;
        }
        return true;
    }

    /**
     * Only a successful reply starts the countdown, and the label is set to "60" at once so it
     * changes before the first tick. Failures re-enable requests without starting the timer, and
     * onFailed passes the error code to UiUtil.showToUser.
     */
    private void requestVerifyCode(String phoneNumber) {
        ApiRequest.getVerifyCode(
                phoneNumber,
                new Callback<JSONObject>() {

                    @Override
                    public void onFailed(String errcode, String errorMsg) {
                        mGetVerifyCodeReady = true;
                        UiUtil.showToUser(mContext, errcode);
                    }

                    @Override
                    public void onNetworkDisconnect() {
                        mGetVerifyCodeReady = true;
                        UiUtil.showToast(
                                CommonUtils.getResourceByString(
                                        mContext, "bradaria_network_unavailable"
                                )
                        );
                    }

                    @Override
                    public void onSucc(JSONObject data) {
                        mVerifyCodeTv.setText("60");
                        verifyCodeTimer.start();
                    }
                }
        );
    }

    /**
     * Back clears the saved phone number and finishes this screen. Close also clears it, cancels
     * the login callback if one is set, and finishes all activities via ActivityManagerImpl.
     */
    @Override
    public void clickHandler(View v) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (v.getId()
                == CommonUtils.getResourceById(getApplicationContext(), "back")) {
            PreferencesStorageUtil.setPhoneNumber(this, "");
            finish();
        } else if (v.getId()
                == CommonUtils.getResourceById(getApplicationContext(), "close")) {
            PreferencesStorageUtil.setPhoneNumber(this, "");
            if (loginService.getLoginCallback() != null) {
                loginService.getLoginCallback().cancel();
            }
            ActivityManagerImpl.finishAllActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(
                CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_reset_act")
        );
        // mContext comes from initService, so the services are fetched before initView, which
        // resolves ids through mContext.
        initService = SDKServicesManager.getInstance().initService();
        loginService = SDKServicesManager.getInstance().loginService();
        exceptionHandler = SDKServicesManager.getInstance().exceptionHandler();
        this.mContext = initService.getActivity();
        initView();
        initListener();
    }

    /**
     * Cancelling the timer stops further ticks and the onFinish label reset once the screen is
     * gone; the handler reference is dropped as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandle != null) {
            mHandle = null;
        }
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
    }
}
