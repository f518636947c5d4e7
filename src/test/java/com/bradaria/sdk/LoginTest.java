/*
 * Runs each login flow end to end against loginServer through LoginSide's helpers: account, phone
 * register, password reset, tourist, WeChat, QQ and TapTap logins, guest binding, phone rebinding,
 * token renewal, the saved-account list, and auto-login with saved state. Results are read from
 * RecordingLoginCallback's event strings such as success:0 or fail:code:message, from
 * loginServer's records of accounts, passwords and bindings, and from the latest dialog
 * Robolectric reports. Several tests log in once first so that a later login call finds saved
 * state; switchDialog depends on this to get the loading dialog. Answers that arrive from another
 * thread are waited for with await.
 */
package com.bradaria.sdk;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradaria.newsdkplay.app.GetNewTokenCallBack;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.TokenResult;
import com.bradaria.sdkplay.R;
import com.bradaria.sdkplay.activity.BindGuestActivity;
import com.bradaria.sdkplay.activity.GuestPhoneRegisterActivity;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.activity.ModifyBindActivity;
import com.bradaria.sdkplay.activity.ModifyBindEnsureActivity;
import com.bradaria.sdkplay.activity.PhoneRegisterActivity;
import com.bradaria.sdkplay.activity.ResetPasswordActivity;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.view.AccountListDialog;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.bradaria.sdkplay.view.SwitchAccountDialog;
import com.bradaria.sdkplay.view.TouristLoginDialog;
import com.bradaria.sdkplay.wxapi.BaseWXEntryActivity;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login side's flows, each from where a game or the SDK starts it. */
public class LoginTest extends LoginSide {

    /**
     * The cast assumes the id names a TextView under root; any other view type throws
     * ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A second login with the saved state: the loading dialog's tap opens SwitchAccountDialog. */
    Dialog switchDialog(RecordingLoginCallback callback) {
        // With saved state, login shows LoadingDialog instead of the login screen. Clicking its
        // view before the auto-login ends brings up the switch dialog, which is then taken as the
        // latest dialog shown.
        sdk.login(game, callback);
        LoadingDialog.getView().performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void autoLoginWithSavedStateSucceedsAfterTwoSecondsOrATapOffersTheSwitch() throws Exception {
        loginServer.addAccount(PHONE, PASSWORD);
        accountLogin(loginScreen(loginCallback), PHONE, PASSWORD);
        init(); // the game starts again

        RecordingLoginCallback auto = new RecordingLoginCallback();
        // The start time is taken before login so that the check below measures the full
        // auto-login delay.
        long start = System.currentTimeMillis();
        sdk.login(game, auto);
        assertEquals("点击切换", text(LoadingDialog.getView(), R.id.loading_hint_text));
        // Nothing is reported at once; the success comes only after the delay.
        assertTrue(auto.events.isEmpty());
        // await tries up to 100 times at 50 ms each, about 5 seconds in all, which leaves room for
        // the 2-second delay.
        await(auto, 1);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals("success:0", auto.events.get(0));
        // Auto-login reports the same user the account login saved.
        assertEquals(loginCallback.user.getUserId(), auto.user.getUserId());

        // The switch option leads back to the login screen, which the next line looks for.
        switchDialog(new RecordingLoginCallback()).findViewById(R.id.rl_switch_checkout).performClick();
        opened(game, LoginActivity.class);
        RecordingLoginCallback closing = new RecordingLoginCallback();
        Dialog dialog = switchDialog(closing);
        // Closing the switch dialog reports cancel to that login's callback and dismisses the
        // dialog.
        dialog.findViewById(R.id.close).performClick();
        assertEquals(List.of("cancel"), closing.events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchAndTouristDialogsLeftOpenOnADestroyedScreenOpenAnewOnTheNextOne() {
        // Both dialogs are shown on a screen that is then destroyed. The next InitDialog call on
        // game must give dialogs owned by game, not ones tied to the destroyed screen.
        openThenDestroy(old -> {
            SwitchAccountDialog.InitDialog(old).show();
            TouristLoginDialog.InitDialog(old, "").show();
        });
        assertSame(game, ownerOf(SwitchAccountDialog.InitDialog(game)));
        assertSame(game, ownerOf(TouristLoginDialog.InitDialog(game, "")));
    }

    @Test
    public void switchAccountReportsTheNewLoginToTheNewCallback() throws Exception {
        loginServer.addAccount(PHONE, PASSWORD);
        loginServer.addAccount(PHONE2, PASSWORD2);
        accountLogin(loginScreen(loginCallback), PHONE, PASSWORD);

        RecordingLoginCallback switched = new RecordingLoginCallback();
        // switchAccount goes straight to the login screen. The new login is reported only to the
        // switched callback, and the first callback keeps its single event.
        sdk.switchAccount(game, switched);
        LoginActivity screen = opened(game, LoginActivity.class);
        tap(screen, R.id.privacy_policy_agreement_checkbox);
        accountLogin(screen, PHONE2, PASSWORD2);
        assertEquals(List.of("success:0"), switched.events);
        assertEquals(1, loginCallback.events.size());
        assertNotEquals(loginCallback.user.getUserId(), switched.user.getUserId());
    }

    @Test
    public void phoneRegisterSendsACodeRegistersAndLogsIn() throws Exception {
        LoginActivity login = loginScreen(loginCallback);
        tap(login, R.id.phone_register);
        PhoneRegisterActivity screen = opened(login, PhoneRegisterActivity.class);
        // A number starting with 12 fails the format check before any code is sent, which the zero
        // request count shows.
        type(screen, R.id.uet_phone_account, "12800138000");
        tap(screen, R.id.tv_verification_code_timer);
        assertEquals("手机号格式不正确", toast());
        assertEquals(0, loginServer.requestCount("/simba-sdk"));

        type(screen, R.id.uet_phone_account, PHONE);
        requestCode(screen, R.id.tv_verification_code_timer, R.id.uet_phone_password, PHONE);
        // On this screen the confirm field carries the password and uet_phone_password carries the
        // code, which is why loginServer ends up storing PASSWORD.
        type(screen, R.id.uet_phone_password_ensure, PASSWORD);
        tap(screen, R.id.btn_phone_register);
        assertEquals(List.of("success:0"), loginCallback.events);
        assertEquals("Simba", loginCallback.user.getLoginSource());
        assertEquals(PASSWORD, loginServer.passwordOf(PHONE));
    }

    @Test
    public void resetPasswordChangesItAndLogsInWithTheNewOne() throws Exception {
        // The account starts with a different password, so the check below shows that the reset
        // replaced it.
        loginServer.addAccount(PHONE, "oldpass1");
        LoginActivity login = loginScreen(loginCallback);
        tap(login, R.id.forgetPassword);
        ResetPasswordActivity screen = opened(login, ResetPasswordActivity.class);
        type(screen, R.id.uet_phone_account, PHONE);
        requestCode(screen, R.id.tv_verification_code_timer, R.id.uet_phone_password, PHONE);
        type(screen, R.id.uet_phone_password_ensure, "newpass1");
        tap(screen, R.id.btn_phone_reset);
        assertEquals(List.of("success:0"), loginCallback.events);
        assertEquals("newpass1", loginServer.passwordOf(PHONE));
    }

    @Test
    public void touristLoginRegistersAGuestAndTurnsTouristModeOn() throws Exception {
        touristLogin();
        assertEquals("success:0", loginCallback.events.get(0));
        // The Guest login source and tourist mode set this login apart from an account login.
        assertEquals("Guest", loginCallback.user.getLoginSource());
        assertTrue(SDKServicesManager.getInstance().loginService().isTouristMode());
    }

    @Test
    public void weChatLoginNeedsTheAppAndLogsInWithWeChatsAnswer() throws Exception {
        LoginActivity login = loginScreen(loginCallback);
        // With no WeChat app installed, the tap only shows a toast. WeChat's answer is then given
        // by calling onResp on the entry activity directly.
        tap(login, R.id.btn_wechat_login);
        assertEquals("未安装微信", toast());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        Robolectric.buildActivity(BaseWXEntryActivity.class).setup().get().onResp(resp);
        // The login request made from onResp is answered on another thread, so the event is
        // awaited.
        await(loginCallback, 1);
        assertEquals("success:0", loginCallback.events.get(0));
        assertEquals("WeChat", loginCallback.user.getLoginSource());
    }

    @Test
    public void qqLoginLogsInWithQqsAnswerAndACancelShowsTheCancelToast() throws Exception {
        LoginActivity login = loginScreen(loginCallback);
        // With no answer prepared, the QQ helper reports a cancel, shown as the cancel toast.
        // After setNextAnswer, the same tap completes a login.
        tap(login, R.id.btn_qq_login);
        idle();
        assertEquals("登录取消", toast());

        Tencent.setNextAnswer(new JSONObject().put("openid", "qq-open-1").put("access_token", "qq-token").put("expires_in", "7776000"));
        tap(login, R.id.btn_qq_login);
        await(loginCallback, 1);
        assertEquals("success:0", loginCallback.events.get(0));
        assertEquals("QQ", loginCallback.user.getLoginSource());
    }

    @Test
    public void tapTapLoginLogsInWithTapTapsAnswerAndACancelShowsTheCancelToast() throws Exception {
        LoginActivity login = loginScreen(loginCallback);
        tap(login, R.id.btn_taptap_login);
        idle();
        assertEquals("登录取消", toast());

        // The token's access_token and mac_key are what the next tap passes on to the login.
        AccessToken token = new AccessToken();
        token.access_token = "tap-token";
        token.mac_key = "tap-mac";
        TapLoginHelper.setNextAnswer(token);
        tap(login, R.id.btn_taptap_login);
        idle();
        assertEquals(List.of("success:0"), loginCallback.events);
        assertEquals("TapTap", loginCallback.user.getLoginSource());

        // an error page from the login server fails the login
        servers.get(0).setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(502).setBody("<html>bad gateway</html>");
            }
        });
        TapLoginHelper.setNextAnswer(token);
        tap(login, R.id.btn_taptap_login);
        idle();
        assertEquals(List.of("success:0", "fail:4:解析错误"), loginCallback.events);
    }

    @Test
    public void bindGuestUserBindsTheTouristToAPhoneAndLogsInAsIt() throws Exception {
        touristLogin();
        // The device id is read before binding so the binding can be looked up afterwards.
        String device = SDKServicesManager.getInstance().loginService().getDeviceId();
        // The bind callback does nothing. The bound phone's login is reported to loginCallback,
        // giving two successes: the tourist login, then the phone login.
        sdk.bindGuestUser(game, () -> { });
        tap(opened(game, BindGuestActivity.class), R.id.phone_bind);
        GuestPhoneRegisterActivity screen = opened(game, GuestPhoneRegisterActivity.class);
        type(screen, R.id.guest_uet_phone_account, PHONE);
        requestCode(screen, R.id.guest_tv_verification_code_timer, R.id.guest_uet_phone_password, PHONE);
        type(screen, R.id.guest_uet_phone_password_ensure, PASSWORD);
        tap(screen, R.id.guest_btn_phone_register);
        assertEquals(List.of("success:0", "success:0"), loginCallback.events);
        assertEquals("Simba", loginCallback.user.getLoginSource());
        assertEquals(PHONE, loginServer.boundAccountOfDevice(device));
        // After binding, the player is a phone account, so tourist mode is off.
        assertFalse(SDKServicesManager.getInstance().loginService().isTouristMode());
    }

    @Test
    public void rebindPhoneMovesTheAccountAndTheNewPhoneLogsIn() throws Exception {
        loginServer.addAccount(PHONE, PASSWORD);
        accountLogin(loginScreen(loginCallback), PHONE, PASSWORD);
        Dialog dialog = switchDialog(new RecordingLoginCallback());
        dialog.findViewById(R.id.rl_switch_bind).performClick();
        ModifyBindActivity old = opened(game, ModifyBindActivity.class);
        // The old phone is shown masked: of 13800138000, the first three and last four digits are
        // kept and the four between become asterisks.
        assertEquals("138****8000", text(old.getWindow().getDecorView(), R.id.oldphone));
        requestCode(old, R.id.tv_verification_code_timer, R.id.uet_phone_password, PHONE);
        tap(old, R.id.btn_next_step);
        ModifyBindEnsureActivity ensure = opened(old, ModifyBindEnsureActivity.class);
        type(ensure, R.id.uet_phone_account, PHONE2);
        requestCode(ensure, R.id.tv_verification_code_timer, R.id.uet_phone_password, PHONE2);
        tap(ensure, R.id.btn_modify_ensure);
        assertEquals("换绑成功", toast());
        // After the rebind, PHONE no longer has an account on loginServer.
        assertFalse(loginServer.hasAccount(PHONE));
        dialog.dismiss();

        RecordingLoginCallback again = new RecordingLoginCallback();
        sdk.login(game, again); // auto-login with the saved, now new, phone
        await(again, 1);
        assertEquals("success:0", again.events.get(0));
        // The user id is unchanged, so the account moved to the new phone rather than a new
        // account being made.
        assertEquals(loginCallback.user.getUserId(), again.user.getUserId());
    }

    @Test
    public void getNewTokenRenewsAValidRefreshTokenAndFailsAnUnknownOne() throws Exception {
        loginServer.addAccount(PHONE, PASSWORD);
        accountLogin(loginScreen(loginCallback), PHONE, PASSWORD);
        List<String> heard = new ArrayList<>();
        GetNewTokenCallBack callback = new GetNewTokenCallBack() {
            @Override
            public void success(TokenResult tokens) {
                heard.add("success:" + tokens.getNewRefreshToken());
            }

            @Override
            public void fail(String code, String msg) {
                heard.add("fail:" + code);
            }
        };
        // The refresh token from the first login renews. The new one must start with rt and differ
        // from the old one.
        String refresh = loginCallback.user.getSdkRefreshToken();
        sdk.getNewToken(refresh, callback);
        sdk.getNewToken("rt-unknown", callback);
        assertTrue(heard.get(0).startsWith("success:rt"));
        assertNotEquals("success:" + refresh, heard.get(0));
        // Both answers are already in the list when it is read, the known token's first. The
        // unknown token fails with code 401.
        assertEquals("fail:401", heard.get(1));
    }

    @Test
    public void savedAccountsAreListedWithTheirLastLoginAndLogInOrAreDeleted() throws Exception {
        // Mounted storage and the write permission let accounts be kept on external storage, so
        // they outlast the preferences cleared below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loginServer.addAccount(PHONE, PASSWORD);
        accountLogin(loginScreen(loginCallback), PHONE, PASSWORD);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit(); // the game's settings are lost
        init();
        RecordingLoginCallback picked = new RecordingLoginCallback();
        loginScreen(picked); // with the storage permission it reads the accounts kept on storage

        // queryUsers reads the stored accounts. The single row shows PHONE and its last login in
        // year-month-day hour:minute form.
        AccountListDialog.show(game, PasswordUtils.queryUsers());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_account_select);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(PHONE, text(row, R.id.tv_account_name));
        assertTrue(text(row, R.id.tv_last_login_time).matches("上次登录：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Picking the row logs in as that account for the login left open by loginScreen(picked).
        list.performItemClick(row, 0, 0);
        assertEquals(List.of("success:0"), picked.events);
        assertEquals(loginCallback.user.getUserId(), picked.user.getUserId());

        AccountListDialog.show(game, PasswordUtils.queryUsers());
        list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_account_select);
        // Deleting through the row's icon empties the adapter and the stored account list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_account_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(PasswordUtils.queryUsers().isEmpty());
    }
}
