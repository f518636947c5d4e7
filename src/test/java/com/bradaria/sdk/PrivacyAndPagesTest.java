/*
 * Checks the first-launch privacy dialog, the user agreement and privacy pages, the phone-register
 * agreement dialog and the exit page, each driven from the example game screen. Privacy answers go
 * to a callback that appends "agree" or "refuse" to a per-test list. Dialog checks read
 * ShadowDialog's latest dialog and the context a dialog wraps, and page checks read the last URL
 * each WebView loaded.
 */
package com.bradaria.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.bradaria.newsdkplay.app.FirstPrivacyPolicyCallBack;
import com.bradaria.sdkplay.R;
import com.bradaria.sdkplay.activity.ExitActivity;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.activity.PhoneRegisterActivity;
import com.bradaria.sdkplay.activity.PrivacyPolicyActivity;
import com.bradaria.sdkplay.activity.UserAgreementActivity;
import com.bradaria.sdkplay.view.AgreementDialog;
import com.bradaria.sdkplay.view.PrivacyPolicyDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first privacy dialog, the agreement pages and the exit page. */
public class PrivacyAndPagesTest extends SdkTestBase {
    private final List<String> events = new ArrayList<>();
    /**
     * Shared by every privacy test in this class; the order of entries shows how often and in what
     * order the SDK answered.
     */
    private final FirstPrivacyPolicyCallBack privacyCallback = new FirstPrivacyPolicyCallBack() {
        public void agree() { events.add("agree"); }
        public void refuse() { events.add("refuse"); }
    };

    @Test
    public void privacyDialogAgreeIsRememberedForTheNextCall() {
        sdk.showPrivacyPolicyDialog(game, privacyCallback);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(List.of("agree"), events);
        assertFalse(dialog.isShowing());
        // A second call after agreeing answers "agree" straight away; the latest dialog is still
        // the first one, so no new dialog was built.
        sdk.showPrivacyPolicyDialog(game, privacyCallback);
        assertEquals(List.of("agree", "agree"), events);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyDialogRefuseReportsRefuseBeforeTheAppExits() {
        sdk.showPrivacyPolicyDialog(game, privacyCallback);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Refusing ends the app with System.exit; the test JVM must stay, so that exit is stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // Tapping close makes the SDK call System.exit, which the manager above turns into
            // this SecurityException.
            assertThrows(SecurityException.class, () -> dialog.findViewById(R.id.close_btn).performClick());
        } finally {
            // Restored in finally so a failing assertion never leaves exits blocked for later
            // tests.
            System.setSecurityManager(null);
        }
        // The refuse callback must already have run when exit is attempted.
        assertEquals(List.of("refuse"), events);
    }

    @Test
    public void dialogsLeftOpenOnADestroyedScreenOpenAnewOnTheNextOne() {
        // Each dialog is shown on a screen that is then destroyed while they are still open.
        openThenDestroy(old -> {
            sdk.showPrivacyPolicyDialog(old, privacyCallback);
            AgreementDialog.InitDialog(old).show();
            PrivacyPolicyDialog.InitDialog(old).show();
        });
        sdk.showPrivacyPolicyDialog(game, privacyCallback);
        // The next call must build fresh dialogs owned by the live game screen rather than reuse
        // ones tied to the destroyed screen.
        assertSame(game, ownerOf(ShadowDialog.getLatestDialog()));
        assertSame(game, ownerOf(AgreementDialog.InitDialog(game)));
        assertSame(game, ownerOf(PrivacyPolicyDialog.InitDialog(game)));
    }

    @Test
    public void agreementPagesLoadTheirUrls() throws Exception {
        initSdk();
        sdk.login(game, loginCallback);
        LoginActivity login = opened(game, LoginActivity.class);
        login.findViewById(R.id.user_agreement).performClick();
        UserAgreementActivity user = opened(login, UserAgreementActivity.class);
        assertEquals("https://agreements.example/user.html", loadedUrl(user, R.id.wv_yhxy));
        login.findViewById(R.id.privacy_policy).performClick();
        PrivacyPolicyActivity privacy = opened(login, PrivacyPolicyActivity.class);
        assertEquals("https://agreements.example/privacy.html", loadedUrl(privacy, R.id.wv_syxy));
        privacy.findViewById(R.id.close).performClick();
        assertTrue(privacy.isFinishing());

        // tap() waits 510 ms before clicking, since these screens drop taps closer than 500 ms
        // apart.
        tap(login, R.id.privacy_policy_agreement_checkbox);
        tap(login, R.id.phone_register);
        PhoneRegisterActivity register = opened(login, PhoneRegisterActivity.class);
        register.findViewById(R.id.agreement).performClick();
        // The register screen shows its agreement in a dialog, not a separate page, so it is read
        // from the latest dialog.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals("http://sdkweb.example/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.wv_syxy)).getLastLoadedUrl());
        agreement.findViewById(R.id.close).performClick();
        assertFalse(agreement.isShowing());
    }

    private static String loadedUrl(Activity page, int webView) {
        // Robolectric's WebView shadow records the last URL passed to the view instead of loading
        // it.
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void exitPageButtonsFinishIt() {
        for (int button : new int[]{R.id.btn_exit_ensure, R.id.btn_exit_cancel, R.id.back, R.id.close}) {
            // A fresh exit page per button, since the previous one is already finishing.
            game.startActivity(new Intent(game, ExitActivity.class));
            ExitActivity exit = opened(game, ExitActivity.class);
            tap(exit, button);
            assertTrue(exit.isFinishing());
        }
    }
}
