/*
 * Collects a real name and an 18-character ID number, checks them locally, and submits them
 * through one of two paths chosen on each press by the login service's flag: RealnameVo or
 * AntiAddictionServiceNew. On the RealnameVo path, a successful submission is followed by a status
 * query. However that query ends, an age is taken from the server reply or from the birth date
 * inside the ID number, reported to the anti-addiction service's auth callback, stored as the user
 * age, and used to start an IceAntiAddictionTimer on the host activity's UI thread when the init
 * service enables it; then the screen finishes. Leaving by back or close cancels whichever auth
 * callbacks are registered.
 */
package com.bradaria.sdkplay.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradaria.antiaddiction.open.IceAntiAddictionTimer;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.AntiAddictionService;
import com.bradaria.newsdkplay.services.AntiAddictionServiceNew;
import com.bradaria.newsdkplay.services.InitService;
import com.bradaria.newsdkplay.services.LoginService;
import com.bradaria.sdkplay.net.vo.RealnameVo;
import com.bradaria.sdkplay.open.callback.Callback;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.StringUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.LoadingDialog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameAuthActivity extends com.bradaria.sdkplay.activity.BaseActivity {

    /**
     * Starts as the "user_id" intent extra read in onCreate. When that is null or empty, the first
     * submission replaces it with PasswordUtils.getLoginUserId() and keeps it for later presses
     * and for the status query.
     */
    private String userId = null;
    private EditText realName;
    private EditText IDNumber;
    private Button ensure;
    private InitService initService;
    private LoginService loginService;
    private AntiAddictionService antiAddictionService;
    private AntiAddictionServiceNew antiAddictionServiceNew;

    /**
     * The status request is nested inside the auth request's callbacks. The loading dialog opened
     * here is closed in either auth callback before any status work, and the activity finishes
     * only after the status result (success, failure or unreadable JSON) has been turned into an
     * age.
     */
    private void authenticate() {
        final String name = realName.getText().toString();
        // Only lowercase x is upper-cased, so a check character typed as x or X submits the same
        // string. The same value feeds getAge later.
        final String idcard = IDNumber.getText().toString().replace('x', 'X');
        if (StringUtils.isNullOrEmpty(userId)) {
            userId = PasswordUtils.getLoginUserId();
        }
        // 真实姓名认证中,弹出等待框,也就是弹出一个加载框
        LoadingDialog.show(RealnameAuthActivity.this, "正在认证...");
        // name and idcard are final so the nested callbacks can capture them; getAge(idcard) runs
        // inside those callbacks after this method has returned.
        RealnameVo.auth(
                name, idcard, userId, new Callback() {
                    @Override
                    public void failed(String code, String msg) {
                        // 提示错误,隐藏等待框
                        LoadingDialog.close();
                        // Known server codes get fixed messages, and any other code falls through
                        // to the server-supplied msg. The activity stays open on every failure, so
                        // the user can correct the input and press again.
                        switch (code) {
                            case "212000":
                                UiUtil.showToast("服务器实名认证失败，请检查网络或者稍后重试！");
                                break;
                            case "112001":
                                UiUtil.showToast("用户不存在！");
                                break;
                            case "112002":
                                UiUtil.showToast("输入真实姓名格式错误！");
                                break;
                            case "112003":
                                UiUtil.showToast("身份证号码格式错误！");
                                break;
                            case "112004":
                                UiUtil.showToast("身份证号码已被使用！");
                                break;
                            case "112005":
                                UiUtil.showToast("用户已认证！");
                                break;
                            case "112006":
                                UiUtil.showToast("身份证和真实姓名不符！");
                                break;
                            case "112007":
                                UiUtil.showToast("实名认证信息不符,实名认证失败！");
                                break;
                            default:
                                UiUtil.showToast(msg);
                                break;
                        }
                    }

                    @Override
                    public void succeed(JSONObject obj) {
                        // 实名认证成功之后，关闭等待框，再查询认证状态
                        LoadingDialog.close();

                        // Runs only after authentication succeeded, so both outcomes of this query
                        // still report success to the auth callback. They differ only in where the
                        // age comes from.
                        RealnameVo.status(
                                userId, new Callback() {

                                    // 返回失败的时候
                                    @Override
                                    public void failed(String code, String msg) {
                                        // Query failed: the age comes from the birth date in the
                                        // submitted ID number, and the forced flag is whatever
                                        // antiAddictionService already holds.
                                        antiAddictionService.getAuthCallback().success(
                                                antiAddictionService.isForced(), getAge(idcard));
                                        antiAddictionService.setUserAge(getAge(idcard));
                                        // The timer is built with the host activity from
                                        // initService, not with this screen, which finishes right
                                        // after, and it is started on that activity's UI thread.
                                        initService.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (initService.isAntiAddictionEnablen()) {
                                                    new IceAntiAddictionTimer(
                                                            initService.getActivity(), getAge(idcard)
                                                    ).start();
                                                }
                                            }
                                        });
                                        finish();
                                    }

                                    // 成功的
                                    @Override
                                    public void succeed(JSONObject obj) {

                                        try {
                                            // "authed" is read first, so a reply without it throws
                                            // before setForced runs and the previous forced flag
                                            // stays. A reply with "authed" and "forced" but no
                                            // "age" has already updated the flag by the time the
                                            // catch block runs.
                                            final boolean authed = obj.getBoolean("authed");

                                            antiAddictionService.setForced(obj.getBoolean("forced"));

                                            // 判断用户年龄
                                            final int age = obj.getInt("age");
                                            // When the server reports authed, its own "age" is
                                            // reported and stored. Otherwise the server age is
                                            // ignored and the age is recomputed from the ID
                                            // number.
                                            if (authed) {
                                                antiAddictionService.getAuthCallback().success(
                                                        antiAddictionService.isForced(), age);
                                                antiAddictionService.setUserAge(age);
                                                initService.getActivity().runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (initService.isAntiAddictionEnablen()) {
                                                                    new IceAntiAddictionTimer(
                                                                            initService.getActivity(), age
                                                                    ).start();
                                                                }
                                                            }
                                                        }
                                                );
                                            } else {
                                                antiAddictionService.getAuthCallback().success(
                                                        antiAddictionService.isForced(), getAge(idcard));
                                                antiAddictionService.setUserAge(getAge(idcard));
                                                initService.getActivity().runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (initService.isAntiAddictionEnablen()) {
                                                                    new IceAntiAddictionTimer(
                                                                            initService.getActivity(),
                                                                            getAge(idcard)
                                                                    ).start();
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        } catch (JSONException e) {
                                            // An unreadable status reply is handled like a failed
                                            // query: the ID-derived age is reported and the same
                                            // timer start is repeated.
                                            e.printStackTrace();
                                            antiAddictionService.getAuthCallback().success(
                                                    antiAddictionService.isForced(), getAge(idcard));
                                            antiAddictionService.setUserAge(getAge(idcard));
                                            initService.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (initService.isAntiAddictionEnablen()) {
                                                        new IceAntiAddictionTimer(
                                                                initService.getActivity(), getAge(idcard)
                                                        ).start();
                                                    }
                                                }
                                            });
                                        }
                                        // Reached after either branch or the catch block, so the
                                        // screen closes only once an age has been reported.
                                        finish();
                                    }
                                }
                        );
                    }
                }
        );
    }

    // 根据身份证号中的出生日期计算年龄
    @SuppressWarnings("deprecation")
    private int getAge(String idcard) {
        // Characters 6–13 of the ID are read as a four-digit year, a two-digit month and a
        // two-digit day. Integer.parseInt throws NumberFormatException if any of them is not a
        // digit.
        int year = Integer.parseInt(idcard.substring(6, 10));
        int month = Integer.parseInt(idcard.substring(10, 12));
        int day = Integer.parseInt(idcard.substring(12, 14));
        Date date = new Date();
        // Date.getYear() counts from 1900 and getMonth() is zero-based, hence the +1900 and +1;
        // getDate() is the day of the month. Example: birth month 6 and day 20, current month 6
        // and day 19: the months are equal and 20 > 19, so one year is subtracted.
        int currentYear = date.getYear() + 1900;
        int currentMonth = date.getMonth() + 1;
        // The full difference counts only once the birth month has passed, or the birth day has
        // come within the birth month. Example for someone born in month 6: in month 3 the
        // result is currentYear − year − 1, and in month 7 it is currentYear − year.
        return (month <= currentMonth
                && (month != currentMonth || day <= date.getDate()))
                ? (currentYear - year)
                : (currentYear - year - 1);

    }

    /**
     * Taps for which CommonUtils.isFastClick() is true are ignored before validation. The path is
     * read from loginService.getUseNewRealnameAuth() on every tap, so a change to that flag takes
     * effect on the next press.
     */
    private void initListener() {
        ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (isValid()) {
                    if (!loginService.getUseNewRealnameAuth()) {
                        authenticate();
                    } else {
                        newAuthenticate();
                    }
                }
            }
        });

    }

    /**
     * Views are looked up by resource name through CommonUtils.getResourceById. This must run
     * after setContentView, or findViewById returns null.
     */
    private void initView() {
        realName =
                (EditText)
                        this.findViewById(
                                CommonUtils.getResourceById(
                                        getApplicationContext(), "bradaria_realname"
                                )
                        );
        IDNumber =
                (EditText)
                        this.findViewById(
                                CommonUtils.getResourceById(
                                        getApplicationContext(), "bradaria_idnumber"
                                )
                        );
        ensure =
                (Button)
                        this.findViewById(
                                CommonUtils.getResourceById(
                                        getApplicationContext(), "btn_addiction_ensure"
                                )
                        );
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing one toast: empty
     * name, empty ID, name shorter than 2 characters, ID not exactly 18 characters. A null
     * Editable returns false without a toast. Example: a one-character name with an 18-character
     * ID fails at the length-2 check.
     */
    private boolean isValid() {
        if (null == realName.getText() || null == IDNumber.getText()) {
            return false;
        }
        String name = realName.getText().toString();
        String idnum = IDNumber.getText().toString();
        if (name.equals("")) {
            UiUtil.showToast(getApplicationContext(), "请输入真实姓名");
            return false;
        }
        if (idnum.equals("")) {
            UiUtil.showToast(getApplicationContext(), "请输入身份证号");
            return false;
        }
        if (name.length() < 2) {
            UiUtil.showToast(getApplicationContext(), "姓名至少为两位");
            return false;
        }
        if (idnum.length() != 18) {
            UiUtil.showToast(getApplicationContext(), "身份证号必须为18位");
            return false;
        }
        return true;
    }

    /**
     * Opens the loading dialog and passes userId, the name and the normalized ID to
     * antiAddictionServiceNew.realNameAuth. Nothing in this method closes the dialog, reports an
     * age or finishes the activity.
     */
    private void newAuthenticate() {
        final String name = realName.getText().toString();
        final String idcard = IDNumber.getText().toString().replace('x', 'X');
        if (StringUtils.isNullOrEmpty(userId)) {
            userId = PasswordUtils.getLoginUserId();
        }
        // 真实姓名认证中,弹出等待框,也就是弹出一个加载框
        LoadingDialog.show(RealnameAuthActivity.this, "正在认证...");
        this.antiAddictionServiceNew.realNameAuth(userId, name, idcard);
    }

    /**
     * Both buttons cancel whichever auth callbacks are registered on the two services,
     * null-checked since either may be unset. Back finishes only this screen, while close calls
     * ActivityManagerImpl.finishAllActivity().
     */
    @Override
    public void clickHandler(View v) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (v.getId()
                == CommonUtils.getResourceById(getApplicationContext(), "back")) {
            if (antiAddictionService.getAuthCallback() != null) {
                antiAddictionService.getAuthCallback().cancel();
            }
            if (antiAddictionServiceNew.getRealNameAuthCallbackNew() != null) {
                antiAddictionServiceNew.getRealNameAuthCallbackNew().cancel();
            }
            finish();
        } else if (v.getId()
                == CommonUtils.getResourceById(getApplicationContext(), "close")) {
            if (antiAddictionService.getAuthCallback() != null) {
                antiAddictionService.getAuthCallback().cancel();
            }
            if (antiAddictionServiceNew.getRealNameAuthCallbackNew() != null) {
                antiAddictionServiceNew.getRealNameAuthCallbackNew().cancel();
            }
            ActivityManagerImpl.finishAllActivity();
        }
    }

    /**
     * The layout is set first so initView can find the views. The services are assigned before
     * initListener, because the click handlers read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(
                CommonUtils.getResourceByLayout(
                        getApplicationContext(), "bradaria_realname_act"
                )
        );
        // Null when the extra is absent; both submit paths then fall back to the logged-in user
        // id.
        this.userId = getIntent().getStringExtra("user_id");
        initService = SDKServicesManager.getInstance().initService();
        loginService = SDKServicesManager.getInstance().loginService();
        antiAddictionService = SDKServicesManager.getInstance().antiAddictionService();
        antiAddictionServiceNew =
                SDKServicesManager.getInstance().antiAddictionServiceNew();
        initView();
        initListener();
    }

    // 点击的时候处理回退事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key mirrors the back button: it cancels the callbacks and finishes. super is
        // not called for this key, so the default back handling is skipped and finish() alone
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (antiAddictionService.getAuthCallback() != null) {
                antiAddictionService.getAuthCallback().cancel();
            }
            if (antiAddictionServiceNew.getRealNameAuthCallbackNew() != null) {
                antiAddictionServiceNew.getRealNameAuthCallbackNew().cancel();
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
