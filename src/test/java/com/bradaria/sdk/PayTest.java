package com.bradaria.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bradaria.newsdkplay.activity.PayActivity;
import com.bradaria.newsdkplay.activity.PayFinishActivity;
import com.bradaria.newsdkplay.activity.PayResultActivity;
import com.bradaria.newsdkplay.app.PayCallback;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.app.SimbaSdkConfig;
import com.bradaria.newsdkplay.info.PayInfoNew;
import com.bradaria.newsdkplay.services.PayResult;
import com.bradaria.sdkplay.R;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.wxapi.BaseWXPayEntryActivity;
import com.bradaria.standin.PayServerStandIn;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends SdkTestBase {
    private final PayServerStandIn payServer = new PayServerStandIn();
    private final RecordingPayCallback payCallback = new RecordingPayCallback();

    @Before
    public void resetBilling() {
        PayTask.reset();
        OpenApiFactory.reset();
    }

    @Test
    public void payScreenShowsProductAndOnlyEnabledChannels() throws Exception {
        metaData.putBoolean("wx_pay", false);
        metaData.putBoolean("qq_pay", false);
        payServer.addProduct("gem", "宝石", "4.333", 5);
        initAndLogin();
        // Price 4.333 times count 3 is 12.999; the expected "¥12.99" below means the screen cuts
        // the cost to two decimals rather than rounding it up to 13.00.
        PayActivity screen = pay("gem", 3).get();
        assertEquals("宝石", ((TextView) screen.findViewById(R.id.itemName)).getText().toString());
        assertEquals("¥12.99", ((TextView) screen.findViewById(R.id.pay_cost)).getText().toString());
        // A hidden channel is collapsed to height 0 rather than removed, so its layout params are
        // still readable; compare WRAP_CONTENT for an enabled channel in the WeChat test.
        assertEquals(0, screen.findViewById(R.id.wechat_pay_layout).getLayoutParams().height);
        assertEquals(0, screen.findViewById(R.id.qq_pay_layout).getLayoutParams().height);
        assertTrue(payCallback.events.isEmpty());
    }

    @Test
    public void alipayOrdersAtServerAndReportsUnpaidThenPaid() throws Exception {
        initAndLogin();
        PayActivity screen = pay("gold_60", 2).get();
        tap(screen, R.id.alipayBtn);
        idle();
        JSONObject order = payServer.lastOrder();
        assertEquals("AliPay", order.getString("payType"));
        assertEquals("cp-1", order.getString("cpOrderNo"));
        assertEquals("extra", order.getString("attach"));
        assertEquals(2, order.getInt("count"));
        assertEquals(loginCallback.user.getUserId(), order.getString("userId"));
        assertEquals("fail:6001:the user cancelled the payment", payCallback.await(1));
        assertTrue(screen.isFinishing());

        // This result serves exactly one payV2 and is then cleared, so only the second payment
        // here succeeds.
        PayTask.setNextResult(Map.of("resultStatus", "9000", "memo", "", "result", "{}"));
        tap(pay("gold_60", 1).get(), R.id.alipayBtn);
        idle();
        // The order id handed to success must be the out-trade number the pay server issued for
        // that second order.
        assertEquals("success:0:" + payServer.lastOutTradeNo(), payCallback.await(2));
    }

    @Test
    public void wechatPayWithoutAppToastsAndItsAnswerReachesTheCallback() throws Exception {
        initAndLogin();
        PayActivity screen = pay("gold_60", 1).get();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, screen.findViewById(R.id.wechat_pay_layout).getLayoutParams().height);
        tap(screen, R.id.wechatBtn);
        // No WeChat app is present under Robolectric, so the tap stops at a toast before any order
        // reaches the server.
        assertEquals("未安装微信", toast());
        assertEquals(0, payServer.orderCount());

        // WeChat's errCode 0 reports success with an empty order id, since no order id reaches the
        // callback by this path.
        wechatAnswers(0);
        assertEquals("success:0:", payCallback.events.get(0));
        assertTrue(screen.isFinishing());
        BaseWXPayEntryActivity entry = wechatAnswers(-1);
        assertEquals("fail:3020:微信支付失败", payCallback.events.get(1));
        assertEquals(PayResultActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // errCode -2 still opens the result page but, unlike -1, adds no callback event, which the
        // final count of 2 checks.
        entry = wechatAnswers(-2);
        assertEquals(PayResultActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, payCallback.events.size());
    }

    @Test
    public void payResultPageAsksTheServerAboutTheOrder() throws Exception {
        initAndLogin();
        PayResultActivity result = unpaidQQWalletOrder();
        tap(result, R.id.payAgainBtn);
        idle();
        opened(game, PayActivity.class);
        assertTrue(result.isFinishing());

        result = unpaidQQWalletOrder();
        tap(result, R.id.payFinishBtn);
        idle();
        // Finishing on a still-unpaid order is reported as a failure with code -1 and some
        // message.
        assertTrue(payCallback.events.get(0).matches("fail:-1:.+"));

        result = unpaidQQWalletOrder();
        // Once the server holds the order as paid, asking again yields success and the finish
        // screen instead of reopening the pay screen.
        payServer.markPaid(payServer.lastOutTradeNo());
        tap(result, R.id.payAgainBtn);
        idle();
        assertEquals("success:0:" + payServer.lastOutTradeNo(), payCallback.events.get(1));
        opened(game, PayFinishActivity.class);
    }

    @Test
    public void closeButtonCancels() throws Exception {
        initAndLogin();
        PayActivity screen = pay("gold_60", 1).get();
        tap(screen, R.id.close);
        assertEquals(List.of("cancel"), payCallback.events);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payBeforeLoginOrOnAnAntiAddictionCodeFails() throws Exception {
        // Pay host configured but nobody logged in, so payV2 fails at once with code 3.
        sdk.init(game, new SimbaSdkConfig(serve(loginServer), serve(payServer), null, true));
        sdk.payV2(game, payInfo("gold_60", 1), payCallback);
        assertTrue(payCallback.events.get(0).matches("fail:3:.+"));

        initAndLogin();
        // The server refuses this user with an anti-addiction code; the SDK passes code and
        // message through unchanged and opens no pay screen.
        payServer.refuse(loginCallback.user.getUserId(), "-20007", "未成年人单次充值不得超过50元");
        sdk.payV2(game, payInfo("gold_60", 1), payCallback);
        assertEquals("fail:-20007:未成年人单次充值不得超过50元", payCallback.await(2));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payV2ShowsItsLoadingDialogWhileTheServerChecks() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        initAndLogin(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Holds every pay-server answer until the latch opens (at most 3 s), so the
                // loading dialog can be seen while payV2 waits.
                answer.await(3, TimeUnit.SECONDS);
                return payServer.dispatch(request);
            }
        });
        sdk.payV2(game, payInfo("gold_60", 1), payCallback);
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        answer.countDown();
        // started() keeps idling the main looper until the answer is delivered, which is when the
        // dialog must have closed.
        assertEquals(PayActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(loading.isShowing());
    }

    @Test
    public void payResultPageReportsAStatusQueryTheServerFailed() throws Exception {
        initAndLogin(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Only the order-status query fails; ordering still works, so the flow reaches the
                // result page before the 502 is reported.
                return request.getPath().contains("/paystatus/")
                        ? new MockResponse().setResponseCode(502).setBody("bad gateway") : payServer.dispatch(request);
            }
        });
        PayResultActivity result = unpaidQQWalletOrder();
        tap(result, R.id.payFinishBtn);
        idle();
        assertEquals(List.of("fail:502:bad gateway"), payCallback.events);
        assertTrue(result.isFinishing());
    }

    /** init with the pay stand-in; a returning player logs in through the SDK's login screen. */
    private void initAndLogin() throws IOException {
        initAndLogin(payServer);
    }

    private void initAndLogin(Dispatcher payHost) throws IOException {
        loginServer.addAccount("13800138000", "secret123");
        sdk.init(game, new SimbaSdkConfig(serve(loginServer), serve(payHost), null, true));
        logInThroughScreen("13800138000", "secret123");
        // Login must have succeeded, because the pay tests read the user id from
        // loginCallback.user.
        assertEquals("success:0", loginCallback.events.get(0));
    }

    private static PayInfoNew payInfo(String product, int count) {
        PayInfoNew info = new PayInfoNew();
        info.setProductId(product);
        info.setProductCount(count);
        // Fixed order number and attach text, which the Alipay test expects to find in the order
        // the server received.
        info.setCpOrderNo("cp-1");
        info.setAttach("extra");
        return info;
    }

    /** payV2 from the game; the pay screen the SDK opens. */
    private ActivityController<PayActivity> pay(String product, int count) throws InterruptedException {
        sdk.payV2(game, payInfo(product, count), payCallback);
        Intent intent = started();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the pay screen through create, start and resume so its views are ready to
        // tap.
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    /** What the game started once payV2's check is back on the main thread (waited for up to 5 s). */
    private Intent started() throws InterruptedException {
        Intent intent = null;
        // Up to 250 rounds of idle plus a 20 ms sleep give a background answer about 5 s to reach
        // the main looper.
        for (int i = 0; i < 250 && intent == null; i++) {
            idle();
            intent = shadowOf(game).getNextStartedActivity();
            if (intent == null) Thread.sleep(20);
        }
        return intent;
    }

    /** QQ wallet answers unpaid; Android brings its answer back to PayActivity. */
    private PayResultActivity unpaidQQWalletOrder() throws InterruptedException {
        OpenApiFactory.setNextResponse(new PayResponse());
        ActivityController<PayActivity> screen = pay("gold_60", 1);
        tap(screen.get(), R.id.qpayBtn);
        idle();
        // Delivers QQ's answer intent back to the existing pay screen as onNewIntent, which leads
        // it to open the result page.
        screen.newIntent(shadowOf(game).getNextStartedActivity());
        return opened(screen.get(), PayResultActivity.class);
    }

    /** WeChat hands its pay answer to the SDK's entry activity. */
    private BaseWXPayEntryActivity wechatAnswers(int errCode) {
        BaseWXPayEntryActivity entry = Robolectric.buildActivity(BaseWXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        // Runs main-thread tasks posted for up to 500 ms after the answer, so delayed callbacks
        // and screen starts happen before the caller checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return entry;
    }

    /** Records what the SDK hands a game's pay callback (the Alipay answer comes from another thread). */
    static class RecordingPayCallback implements PayCallback {
        /**
         * Guarded by this object's monitor, because the Alipay answer is recorded from another
         * thread.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public synchronized void success(String code, String msg, PayResult payResult) {
            events.add("success:" + code + ":" + payResult.getOrderId());
        }

        @Override
        public synchronized void fail(String code, String msg) {
            events.add("fail:" + code + ":" + msg);
        }

        @Override
        public synchronized void cancel() {
            events.add("cancel");
        }

        /** The n-th event, waited for up to 5 s (the main looper runs meanwhile). */
        synchronized String await(int n) throws InterruptedException {
            // wait(50) releases the monitor so another thread can add its event, and idle()
            // delivers main-thread answers between checks.
            for (long end = System.currentTimeMillis() + 5000; events.size() < n && System.currentTimeMillis() < end; ) {
                wait(50);
                idle();
            }
            // Returns null rather than throwing when fewer than n events came within 5 s; await(2)
            // gives events.get(1).
            return events.size() < n ? null : events.get(n - 1);
        }
    }
}
