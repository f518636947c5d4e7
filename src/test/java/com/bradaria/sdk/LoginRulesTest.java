/*
 * Drives the register, reset, guest-bind and rebind screens through LoginSide's helpers
 * (loginScreen, tap, type, requestCode). It shows which inputs each screen refuses with a toast
 * before sending, and that loginServer's refusals reach the login callback as fail events carrying
 * a code and a message. Most cases end by counting loginServer requests or callback events, so a
 * check that also sent data or called back would be caught. The last two tests call UiUtil,
 * CommonUtils and MIUIToast directly, with no server involved.
 */
package com.bradaria.sdk;

import android.text.SpannableString;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.sdkplay.R;
import com.bradaria.sdkplay.activity.GuestPhoneRegisterActivity;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.activity.ModifyBindActivity;
import com.bradaria.sdkplay.activity.ModifyBindEnsureActivity;
import com.bradaria.sdkplay.activity.PhoneRegisterActivity;
import com.bradaria.sdkplay.activity.ResetPasswordActivity;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.utils.toast.MIUIToast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** What the login side's screens check before sending, and how the server's refusals reach the player. */
public class LoginRulesTest extends LoginSide {

    @Test
    public void registerAndResetScreensCheckTheirInputBeforeSending() throws Exception {
        LoginActivity login = loginScreen(loginCallback);
        tap(login, R.id.phone_register);
        PhoneRegisterActivity register = opened(login, PhoneRegisterActivity.class);
        // With nothing typed, the empty-phone check fires. Each later step fills one more field so
        // that the next check is reached: the phone, then the password length, then whether a code
        // was asked for.
        tap(register, R.id.btn_phone_register);
        assertEquals("手机号不能为空", toast());
        type(register, R.id.uet_phone_account, PHONE);
        type(register, R.id.uet_phone_password_ensure, "short");
        tap(register, R.id.btn_phone_register);
        assertEquals("密码长度不正确", toast());
        type(register, R.id.uet_phone_password_ensure, PASSWORD);
        // uet_phone_password is the code field on this screen. A code typed by hand, with no
        // request made, is refused because no code was asked for.
        type(register, R.id.uet_phone_password, "123456");
        tap(register, R.id.btn_phone_register);
        assertEquals("请先获取验证码", toast());

        tap(login, R.id.forgetPassword);
        ResetPasswordActivity reset = opened(login, ResetPasswordActivity.class);
        type(reset, R.id.uet_phone_account, PHONE);
        // This code request is the only server call the whole test expects, and the final count
        // checks that.
        requestCode(reset, R.id.tv_verification_code_timer, R.id.uet_phone_password, PHONE);
        // "twenty-characters-pw" has 20 characters, one more than the 19 allowed, so the length
        // check fails even with a valid code.
        type(reset, R.id.uet_phone_password_ensure, "twenty-characters-pw"); // 7 to 19 here
        tap(reset, R.id.btn_phone_reset);
        assertEquals("密码长度不正确", toast());
        type(reset, R.id.uet_phone_password_ensure, PASSWORD);
        // The code went to PHONE, so typing PHONE2 afterwards triggers the check that compares the
        // typed phone with the phone the code was sent to.
        type(reset, R.id.uet_phone_account, PHONE2);
        tap(reset, R.id.btn_phone_reset);
        assertEquals("当前注册的手机号与获取验证码的手机号不一致", toast());

        // The guest screen is built on its own, with no login screen behind it, so its checks run
        // alone.
        GuestPhoneRegisterActivity guest = Robolectric.buildActivity(GuestPhoneRegisterActivity.class).setup().get();
        // Ten digits, one short of eleven, trip the guest screen's length check.
        type(guest, R.id.guest_uet_phone_account, "1380013800");
        type(guest, R.id.guest_uet_phone_password_ensure, PASSWORD);
        type(guest, R.id.guest_uet_phone_password, "123456");
        tap(guest, R.id.guest_btn_phone_register);
        assertEquals("请输入11位手机号", toast());
        assertEquals(1, loginServer.requestCount("/simba-sdk")); // only the reset's code
    }

    @Test
    public void rebindScreensCheckTheirInputBeforeSending() throws Exception {
        ModifyBindActivity old = Robolectric.buildActivity(ModifyBindActivity.class).setup().get();
        tap(old, R.id.btn_next_step);
        assertEquals("验证码不能为空", toast());

        // A rebind screen is also built directly; its checks run before any users request.
        ModifyBindEnsureActivity ensure = Robolectric.buildActivity(ModifyBindEnsureActivity.class).setup().get();
        // Eleven digits with a leading 2 pass the length but fail the format check.
        type(ensure, R.id.uet_phone_account, "23900139000");
        type(ensure, R.id.uet_phone_password, "123456");
        tap(ensure, R.id.btn_modify_ensure);
        assertEquals("手机号格式不正确", toast());
        type(ensure, R.id.uet_phone_account, PHONE2);
        requestCode(ensure, R.id.tv_verification_code_timer, R.id.uet_phone_password, PHONE2);
        type(ensure, R.id.uet_phone_account, PHONE);
        tap(ensure, R.id.btn_modify_ensure);
        assertEquals("手机号与获取验证码的手机号不一致", toast());
        // The count is taken on the users path only, because the requestCode call above does send
        // a code request under /simba-sdk.
        assertEquals(0, loginServer.requestCount("/simba-sdk/api/v1/users"));
    }

    /**
     * Registers a phone through the register screen. With wrongCode null, the code loginServer
     * sent stays in the field. Otherwise wrongCode overwrites it, so the server sees a wrong code.
     * Callers read the outcome from loginCallback.
     */
    void register(LoginActivity login, String phone, String wrongCode) {
        tap(login, R.id.phone_register);
        PhoneRegisterActivity screen = opened(login, PhoneRegisterActivity.class);
        type(screen, R.id.uet_phone_account, phone);
        requestCode(screen, R.id.tv_verification_code_timer, R.id.uet_phone_password, phone);
        if (wrongCode != null) type(screen, R.id.uet_phone_password, wrongCode);
        type(screen, R.id.uet_phone_password_ensure, PASSWORD);
        tap(screen, R.id.btn_phone_register);
    }

    @Test
    public void serverRefusalsReachTheCallbackWithTheirMessages() throws Exception {
        // PHONE already has an account, so the first register is refused as a phone already in
        // use. The second sends a wrong code. The reset on PHONE2, which never registered, fails
        // with a user-not-found error. The three fail events must arrive in that order.
        loginServer.addAccount(PHONE, PASSWORD);
        LoginActivity login = loginScreen(loginCallback);
        register(login, PHONE, null);
        register(login, PHONE2, "wrong!");

        tap(login, R.id.forgetPassword);
        ResetPasswordActivity reset = opened(login, ResetPasswordActivity.class);
        type(reset, R.id.uet_phone_account, PHONE2);
        requestCode(reset, R.id.tv_verification_code_timer, R.id.uet_phone_password, PHONE2);
        type(reset, R.id.uet_phone_password_ensure, PASSWORD);
        tap(reset, R.id.btn_phone_reset);
        assertEquals(List.of("fail:10001:手机号已被使用", "fail:10003:验证码错误或失效", "fail:10009:校验失败：用户不存在"),
                loginCallback.events);
    }

    @Test
    public void guestBindingToATakenPhoneShowsWhyAndKeepsTheGuest() throws Exception {
        loginServer.addAccount(PHONE, PASSWORD);
        // touristLogin leaves one success event, which is why the count is still 1 after the
        // refused bind.
        touristLogin();
        GuestPhoneRegisterActivity screen = Robolectric.buildActivity(GuestPhoneRegisterActivity.class).setup().get();
        type(screen, R.id.guest_uet_phone_account, PHONE);
        requestCode(screen, R.id.guest_tv_verification_code_timer, R.id.guest_uet_phone_password, PHONE);
        type(screen, R.id.guest_uet_phone_password_ensure, PASSWORD);
        tap(screen, R.id.guest_btn_phone_register);
        // idle lets the server's answer run on the main looper before the toast is read.
        idle();
        assertEquals("手机号已被使用", toast());
        assertEquals(1, loginCallback.events.size());
        // No account is bound to the guest's device id, so the guest stays as it was.
        assertNull(loginServer.boundAccountOfDevice(SDKServicesManager.getInstance().loginService().getDeviceId()));
    }

    @Test
    public void inputHelpersTakeWhatAKeyboardSendsAndDatesNotInYearMonthDayForm() {
        EditText field = new EditText(app);
        // A space appended as a span, the way a keyboard sends text, must still be filtered out,
        // leaving the field empty.
        UiUtil.setEditTextInhibitInputSpace(field);
        field.getText().append(new SpannableString(" "));
        assertEquals("", field.getText().toString());

        // Dates written with slashes or dots are not in year-month-day form, so both comparisons
        // answer false.
        assertFalse(CommonUtils.isDate2Bigger("2024/01/02", "2024-01-03"));
        assertFalse(CommonUtils.isDateOneBigger("2024-01-03", "03.01.2024"));
    }

    @Test
    public void aToastWithNoPlatformViewDoesNotHoldBackTheNextOne() {
        MIUIToast.makeText(app, "first", Toast.LENGTH_SHORT).show(); // the platform toast here has no view
        TextView second = new TextView(app);
        new MIUIToast(app).setView(second).setDuration(Toast.LENGTH_SHORT).show();
        // After 3 seconds the second toast's view is attached, so the first toast, which had no
        // view, did not hold up the queue. After 2 more seconds its short duration has passed and
        // the view is removed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(second.getParent());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(second.getParent());
    }
}
