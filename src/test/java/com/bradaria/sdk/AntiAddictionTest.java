/*
 * Drives realNameAuth, newRealNameAuth, holidayCheck and the minors' play-time timer against two
 * servers. LegacyAuthServerStandIn is served over HTTPS on port 443. AntiAddictionServerStandIn
 * runs on a port of its own and is passed in as the anti-addiction host. Both keep a settable
 * clock, which each test starts at the fixed Saturday afternoon, with the default time zone set to
 * China and restored afterwards. Callback calls are recorded as strings in one list, so a test can
 * compare the whole sequence. Timer tests move both clocks, run realNameAuth for an authed minor
 * and read the dialog it ends in.
 */
package com.bradaria.sdk;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.bradaria.antiaddiction.view.MessageDialog;
import com.bradaria.newsdkplay.app.HolidayCheckCallback;
import com.bradaria.newsdkplay.app.NewRealNameAuthCallback;
import com.bradaria.newsdkplay.app.RealNameAuthCallback;
import com.bradaria.newsdkplay.app.SimbaSdkConfig;
import com.bradaria.newsdkplay.services.HolidayResult;
import com.bradaria.sdkplay.R;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.activity.RealnameAuthActivity;
import com.bradaria.sdkplay.view.AntiAddictionTipsDialog;
import com.bradaria.standin.AntiAddictionServerStandIn;
import com.bradaria.standin.LegacyAuthServerStandIn;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name checks, holiday check and the minors' play-time timer. */
public class AntiAddictionTest extends SdkTestBase {
    static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    /** Born 2008-01-01: 16 on the stand-ins' clock below. */
    static final String ID_2008 = AntiAddictionServerStandIn.withCheckDigit("11010120080101123");
    /** Saturday 2024-06-15, 15:00 in China. */
    static final long SATURDAY_3PM = ZonedDateTime.of(2024, 6, 15, 15, 0, 0, 0, CHINA).toInstant().toEpochMilli();

    /**
     * Served by the HTTPS server below; tests swap that server's dispatcher to make this host fail
     * or to wrap it.
     */
    final LegacyAuthServerStandIn legacy = new LegacyAuthServerStandIn();
    /**
     * Served through serve() as the anti-addiction host. record() stores a user's name, ID and
     * status; the tests use 0 for a finished record and 1 for a pending one.
     */
    final AntiAddictionServerStandIn antiAddiction = new AntiAddictionServerStandIn();
    /**
     * Filled by both auth callbacks and the holiday callbacks, in call order.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Default zone from before the test, put back in closeDialogs so later tests see it.
     */
    private TimeZone savedZone;
    private MockWebServer server;

    /**
     * Fixes both clocks and starts the HTTPS host before each test.
     */
    @Before
    public void startFixedHosts() throws Exception {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(CHINA));
        legacy.setTime(SATURDAY_3PM);
        antiAddiction.setTime(SATURDAY_3PM);
        // The two hosts the code fixes resolve to 127.0.0.1 (hosts file) and trust this key.
        KeyStore key = KeyStore.getInstance("PKCS12");
        // The keystore path comes from the standin.key system property; without it the setup
        // throws.
        try (InputStream in = new FileInputStream(System.getProperty("standin.key"))) {
            key.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents this key; null trust managers and
        // random source take the defaults.
        tls.init(keys.getKeyManagers(), null, null);
        server = new MockWebServer();
        // false turns off proxy tunnelling; the server answers HTTPS directly.
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(legacy);
        // Added to the base class's servers list, next to those that serve() creates.
        servers.add(server);
        // 443 is the HTTPS default port, so https URLs without a port reach this server.
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    @After
    public void closeDialogs() {
        // Shown dialogs are dismissed so they cannot leak into the next test. A copy is walked in
        // case dismissing changes the shadow's list.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            dialog.dismiss();
        }
        TimeZone.setDefault(savedZone);
    }

    /** init with the stand-in hosts, then a login through LoginActivity; the user id. */
    private String login() throws Exception {
        return login(antiAddiction);
    }

    private String login(Dispatcher antiAddictionHost) throws Exception {
        loginServer.addAccount("13800138000", "secret123");
        // The pay host is null; the login and anti-addiction hosts are fresh MockWebServers from
        // serve().
        sdk.init(game, new SimbaSdkConfig(serve(loginServer), null, serve(antiAddictionHost), true));
        logInThroughScreen("13800138000", "secret123");
        // A login that did not succeed stops the test here, before anything relies on the user id.
        assertEquals(List.of("success:0"), loginCallback.events);
        return loginCallback.user.getUserId();
    }

    /**
     * Records each outcome as "success:<forced>:<age>", "fail:<code>:<msg>" or "cancel".
     */
    private final RealNameAuthCallback authCallback = new RealNameAuthCallback() {
        public void success(boolean forced, int age) { events.add("success:" + forced + ":" + age); }
        public void fail(String code, String msg) { events.add("fail:" + code + ":" + msg); }
        public void cancel() { events.add("cancel"); }
    };

    /**
     * Same format without the forced flag, so an entry like "success:16" comes from
     * newRealNameAuth.
     */
    private final NewRealNameAuthCallback newAuthCallback = new NewRealNameAuthCallback() {
        public void success(int age) { events.add("success:" + age); }
        public void fail(String code, String msg) { events.add("fail:" + code + ":" + msg); }
        public void cancel() { events.add("cancel"); }
    };

    /**
     * Reads the message view of the dialog shown last; throws if that dialog has no tv_aa_msg
     * view.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_aa_msg)).getText().toString();
    }

    /** Starts the timer as realNameAuth does for an authed 16-year-old; the dialog it ends in. */
    private String timerAt(String userId, long serverTime) throws Exception {
        // Both clocks move together, so both hosts agree on the time.
        legacy.setTime(serverTime);
        antiAddiction.setTime(serverTime);
        sdk.realNameAuth(game, userId, authCallback);
        // idle() runs the queued main-thread work, so the timer reaches its dialog before it is
        // read.
        idle();
        String text = dialogText();
        // Dismissed so it does not stay open into the next call.
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    private static long china(int month, int day, int hour, int minute) {
        return ZonedDateTime.of(2024, month, day, hour, minute, 0, 0, CHINA).toInstant().toEpochMilli();
    }

    @Test
    public void realNameAuthOfAnAuthedUserSucceedsAtOnce() throws Exception {
        // The legacy host has this user as authed, so success arrives before realNameAuth returns,
        // with no dialog or form; ID_2008 gives 16 at the fixed clock.
        String userId = login();
        legacy.authed(userId, ID_2008, true);
        sdk.realNameAuth(game, userId, authCallback);
        assertEquals(List.of("success:true:16"), events);
    }

    @Test
    public void realNameAuthOfANewUserGoesThroughTheTipsAndTheForm() throws Exception {
        String userId = login();
        sdk.realNameAuth(game, userId, authCallback);
        // Nothing is reported while the tips dialog waits.
        assertTrue(events.isEmpty());
        // Confirming the tips opens the form through AntiAddictionTipsCallBackImpl.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        RealnameAuthActivity form = opened(game, RealnameAuthActivity.class);
        type(form, R.id.bradaria_idnumber, ID_2008);
        tap(form, R.id.btn_addiction_ensure);
        // An empty name is caught on the device: a toast appears and no request reaches the auth
        // path.
        assertEquals("请输入真实姓名", toast());
        assertEquals(0, legacy.requestCount("/maple/notoken/realname/auth"));
        type(form, R.id.bradaria_realname, "张三");
        tap(form, R.id.btn_addiction_ensure);
        // The second tap, with both fields filled, gives forced false and age 16, and the form
        // closes.
        assertEquals(List.of("success:false:16"), events);
        assertTrue(form.isFinishing());
    }

    @Test
    public void realNameAuthOfATouristSucceedsWithAgeZero() throws Exception {
        // Tourist login: agree to the policy, tap tourist login, close the message dialog it
        // shows, then run the main thread.
        sdk.init(game, new SimbaSdkConfig(serve(loginServer), null, serve(antiAddiction), true));
        sdk.login(game, loginCallback);
        LoginActivity screen = opened(game, LoginActivity.class);
        tap(screen, R.id.privacy_policy_agreement_checkbox);
        tap(screen, R.id.tourist_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.messageClose).performClick();
        idle();
        assertEquals(List.of("success:0"), loginCallback.events);
        sdk.realNameAuth(game, loginCallback.user.getUserId(), authCallback);
        // A tourist succeeds at once with age 0, without tips or form.
        assertEquals(List.of("success:false:0"), events);
    }

    @Test
    public void newRealNameAuthWithoutRecordOpensTheFormAndAgesFromPi() throws Exception {
        String userId = login();
        // With no record on the anti-addiction host, the form opens straight away, without the
        // tips dialog.
        sdk.newRealNameAuth(game, userId, newAuthCallback);
        RealnameAuthActivity form = opened(game, RealnameAuthActivity.class);
        type(form, R.id.bradaria_realname, "张三");
        type(form, R.id.bradaria_idnumber, ID_2008);
        tap(form, R.id.btn_addiction_ensure);
        // The age is the submitted ID's age at the fixed clock.
        assertEquals(List.of("success:16"), events);
        assertTrue(form.isFinishing());
    }

    @Test
    public void newRealNameAuthOfARecordedUserSucceedsAtOnceAndBeats() throws Exception {
        String userId = login();
        // Status 0 means a finished record.
        antiAddiction.record(userId, "张三", ID_2008, 0);
        sdk.newRealNameAuth(game, userId, newAuthCallback);
        // Success at once, and a first heartbeat is sent with it.
        assertEquals(List.of("success:16"), events);
        assertEquals(1, antiAddiction.heartbeatCount());
        // Advancing the main looper five minutes yields exactly one more heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(2, antiAddiction.heartbeatCount());
    }

    @Test
    public void newRealNameAuthWhilePendingTakesTheIdsAgeAndTellsSo() throws Exception {
        String userId = login();
        antiAddiction.record(userId, "张三", ID_2008, 1);
        sdk.newRealNameAuth(game, userId, newAuthCallback);
        // The expected age is the device's current year minus the ID's birth year. Because that
        // birthday is the year's first day, the difference is the exact age on any day.
        int age = LocalDate.now(CHINA).getYear() - 2008;
        assertEquals(List.of("success:" + age), events);
        // The dialog carries the pending-verification message.
        assertTrue(dialogText().contains("当前账号正在实名认证中"));
        // Exactly one legacy status query follows the success.
        assertEquals(1, legacy.requestCount("/notoken/realname/auth/status"));
    }

    @Test
    public void newRealNameAuthSubmitWithAnUnreadableAnswerFailsAndClosesTheLoadingDialog() throws Exception {
        String userId = login(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/api/v1/authentication/check")
                        ? new MockResponse().setBody("{}") : antiAddiction.dispatch(request);
            }
        });
        sdk.newRealNameAuth(game, userId, newAuthCallback);
        RealnameAuthActivity form = opened(game, RealnameAuthActivity.class);
        type(form, R.id.bradaria_realname, "张三");
        type(form, R.id.bradaria_idnumber, ID_2008);
        tap(form, R.id.btn_addiction_ensure);
        assertEquals(1, events.size());
        // A single failure with code 4 arrives.
        assertTrue(events.get(0).startsWith("fail:4:"));
        // The loading dialog is closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void legacyHostErrorsReachTheFailCallbacksOnlyAndCloseTheLoadingDialog() throws Exception {
        String userId = login();
        antiAddiction.record(userId, "张三", ID_2008, 1);
        // From here on, every legacy request answers 503.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(503).setBody("{\"message\":\"busy\"}");
            }
        });
        sdk.realNameAuth(game, userId, authCallback);
        // realNameAuth fails without leaving its loading dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        sdk.holidayCheck(new HolidayCheckCallback() {
            public void success(HolidayResult result) { events.add("holiday:" + result.isLegal()); }
            public void fail(String code, String msg) { events.add("fail:" + code + ":" + msg); }
        });
        // pending: the old-style status query that follows the success fails quietly
        sdk.newRealNameAuth(game, userId, newAuthCallback);
        // Both failures carry the host's 503 with the SDK's own message, not "busy". The pending
        // newRealNameAuth still succeeds with the ID's age, and no event follows it.
        assertEquals(List.of("fail:503:Get realnameStatus failed", "fail:503:HolidayCheck failed",
                "success:" + (LocalDate.now(CHINA).getYear() - 2008)), events);
    }

    @Test
    public void tipsAndMessageDialogsLeftOpenOnADestroyedScreenOpenAnewOnTheNextOne() {
        // openThenDestroy (SdkTestBase) shows both dialogs on a screen and then destroys that
        // screen.
        openThenDestroy(old -> {
            AntiAddictionTipsDialog.showDialog(old, () -> { });
            MessageDialog.InitDialog(old, "", false).show();
        });
        // Built again on game, each dialog belongs to game, not to the destroyed screen.
        assertSame(game, ownerOf(AntiAddictionTipsDialog.InitDialog(game)));
        assertSame(game, ownerOf(MessageDialog.InitDialog(game, "", false)));
    }

    @Test
    public void holidayCheckAnswersFromTheServersDate() throws Exception {
        login();
        List<Boolean> answers = new ArrayList<>();
        HolidayCheckCallback callback = new HolidayCheckCallback() {
            public void success(HolidayResult result) { answers.add(result.isLegal()); }
            public void fail(String code, String msg) { events.add("fail:" + code); }
        };
        legacy.setTime(china(10, 1, 12, 0));
        sdk.holidayCheck(callback);
        legacy.setTime(SATURDAY_3PM);
        sdk.holidayCheck(callback);
        // The answers follow the server's date: true for the first date set and false for the
        // Saturday. So is_legal stays false on a weekend, even though the timer allows weekend
        // evenings.
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void timerBlocksOutsideTheHourAndCountsTheMinutesInside() throws Exception {
        String userId = login();
        legacy.authed(userId, ID_2008, false);
        // 15:00 lies outside the allowed hour, so play is blocked.
        assertTrue(timerAt(userId, SATURDAY_3PM).contains("为健康保护时段"));
        // At 20:45 the hour ends at 21:00, leaving 15 minutes.
        assertTrue(timerAt(userId, china(6, 15, 20, 45)).contains("剩余时间15分钟"));
    }

    @Test
    public void timerWithRating18BlocksEveryMinor() throws Exception {
        // Changed before login() initialises the SDK.
        metaData.putBoolean("rating_18", true);
        String userId = login();
        legacy.authed(userId, ID_2008, false);
        // 20:45 on a Saturday is otherwise open, yet with rating_18 the minor is blocked with the
        // adults-only message.
        assertTrue(timerAt(userId, china(6, 15, 20, 45)).contains("仅为18岁及以上用户提供服务"));
    }

    @Test
    public void timerWithUseLocalTimeTakesTheDeviceClock() throws Exception {
        String userId = login();
        legacy.authed(userId, ID_2008, false);
        sdk.useLocalTime(true);
        // A zone where the device clock now reads 12:xx; the server's time there is Saturday 20:30.
        int offset = Math.floorMod(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // Worked offsets: at UTC hour 3, floorMod(21, 24) − 12 = 9 and 3 + 9 = 12. At UTC hour 20,
        // floorMod(4, 24) − 12 = −8 and 20 − 8 = 12. Offsets range from −12 to +11.
        ZoneOffset zone = ZoneOffset.ofHours(offset);
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        long saturdayEvening = ZonedDateTime.of(2024, 6, 15, 20, 30, 0, 0, zone).toInstant().toEpochMilli();
        // The server's 20:30 would be allowed, so being blocked shows that the device clock's noon
        // was used.
        assertTrue(timerAt(userId, saturdayEvening).contains("为健康保护时段"));
    }

    @Test
    public void timerAllowsOnlyTheEightPmHourOfWeekendsAndHolidays() throws Exception {
        String userId = login();
        legacy.authed(userId, ID_2008, false);
        long mondayEvening = china(6, 17, 20, 30);
        // A Monday is neither weekend nor holiday, so 20:30 is blocked.
        assertTrue(timerAt(userId, mondayEvening).contains("为健康保护时段"));
        // The day is added to the legacy host's holiday list in its yyyyMMdd form.
        legacy.addHoliday("20240617");
        // As a holiday, 20:30 leaves 21:00 − 20:30 = 30 minutes.
        assertTrue(timerAt(userId, mondayEvening).contains("剩余时间30分钟"));
        // At 21:00 play is blocked again, so the hour's end is excluded.
        assertTrue(timerAt(userId, china(6, 17, 21, 0)).contains("为健康保护时段"));
    }

    @Test
    public void ageFromAnIdNumberCountsTheBirthdayItself() throws Exception {
        String userId = login();
        // Born 12 years ago today, by the device's clock.
        String id = AntiAddictionServerStandIn.withCheckDigit(
                "110101" + LocalDate.now(CHINA).minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE) + "123");
        // The status query after the old form's auth fails, so the form takes the typed ID's age.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Status queries fail with 500 only after an auth request has been seen. The first
                // status query therefore still finds the user unauthed, and the tips appear.
                boolean status = request.getPath().equals("/maple/notoken/realname/auth/status");
                return status && legacy.requestCount("/maple/notoken/realname/auth") > 0
                        ? new MockResponse().setResponseCode(500).setBody("{}") : legacy.dispatch(request);
            }
        });
        sdk.realNameAuth(game, userId, authCallback);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        RealnameAuthActivity form = opened(game, RealnameAuthActivity.class);
        type(form, R.id.bradaria_realname, "张三");
        type(form, R.id.bradaria_idnumber, id);
        tap(form, R.id.btn_addiction_ensure);
        // newRealNameAuth with a pending record takes the age from the ID number too.
        antiAddiction.record(userId, "张三", id, 1);
        sdk.newRealNameAuth(game, userId, newAuthCallback);
        // Both results are 12: a birthday falling on today counts as reached; otherwise both would
        // be 11.
        assertEquals(List.of("success:false:12", "success:12"), events);
    }

    @Test
    public void newRealNameAuthReadsTheBirthDateFromPiInBase26() throws Exception {
        String userId = login();
        // 20080615 is "1hod19" in base 26.
        antiAddiction.record(userId, "张三", AntiAddictionServerStandIn.withCheckDigit("11010120080615123"), 0);
        // The fixed clock falls on this ID's sixteenth birthday, so the answer is 16.
        sdk.newRealNameAuth(game, userId, newAuthCallback);
        // The evening before that birthday, the same record gives 15.
        antiAddiction.setTime(china(6, 14, 23, 0));
        sdk.newRealNameAuth(game, userId, newAuthCallback);
        assertEquals(List.of("success:16", "success:15"), events);
    }
}
