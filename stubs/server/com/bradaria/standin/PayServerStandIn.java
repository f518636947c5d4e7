/*
 * Stand-in for the SDK's pay server (billing: orders stay unpaid; only a test's own call marks one
 * paid), run in the test JVM on okhttp3's mockwebserver. Written from PayServiceNew, PayActivity and
 * PayResultActivity: every answer is JSON {code, body, message}; code "0" is success, body is a
 * STRING holding JSON (validation, order) or a number (pay status); any other code is a refusal whose
 * "message" the SDK hands to the game's pay callback. All three calls need "Authorization: Bearer <pay
 * token>" (any non-empty token).
 *  - GET /api/v1/users/pay/validation?userId&gameId&propCode&count: body "{propName, price}", price =
 *    unit price x count (PayActivity shows it cut to 2 decimals).
 *  - POST /api/v1/pay/orders {gameId, userId, propCode, channel, platform, cpOrderNo, gameVersion, attach,
 *    count, payType}: records an unpaid order; body "{outTradeNo, <payType's parameters>}": WechatPay
 *    appid, noncestr, partnerid, prepayid, sign, timestamp, package; AliPay orderString; QPay appId,
 *    nonce, timeStamp (number, s), tokenId, bargainorId, sig, sigType, pubAcc, pubAccHint.
 *  - GET /api/v1/orders/paystatus/{outTradeNo}?userId: body 1 paid, 0 unpaid (the SDK treats 1 as paid).
 * Refusal codes: -30001 unknown product, -30002 count over the product's limit, -30003 bad count,
 * -30004 unknown payType, -30005 no such order for this user, -1 missing userId/gameId, -1001 bad token;
 * a test's refuse(userId, code, msg) (e.g. the anti-addiction codes -20002, -20007..-20010) answers every
 * later call of that user.
 */
package com.bradaria.standin;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class PayServerStandIn extends Dispatcher {
    public static final String WECHAT_APP_ID = "wx5tandin0000pay";
    public static final String WECHAT_PARTNER_ID = "1900000109";
    public static final String ALIPAY_APP_ID = "2021000000000001";
    public static final String QPAY_APP_ID = "1100000001";
    public static final String QPAY_BARGAINOR_ID = "1900000107";
    private static final String SIGN_KEY = "stand-in-merchant-key";

    private static final class Product {
        final String name; final BigDecimal price; final int maxCount;
        Product(String name, String price, int maxCount) { this.name = name; this.price = new BigDecimal(price); this.maxCount = maxCount; }
    }

    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();   // by outTradeNo
    private final Map<String, String[]> refusals = new LinkedHashMap<>();   // userId -> {code, msg}
    private String lastOutTradeNo;
    private int sequence;

    public PayServerStandIn() {
        products.put("gold_60", new Product("60金币", "6.00", 10));
        products.put("gold_305", new Product("305金币", "30.5", 5));
        products.put("month_card", new Product("月卡", "30", 1));
    }

    // ---------------------------------------------------------------- test API
    public synchronized void addProduct(String propCode, String name, String price, int maxCount) {
        products.put(propCode, new Product(name, price, maxCount));
    }
    /** Every later call of this user answers this code and message (e.g. "-20007"). */
    public synchronized void refuse(String userId, String code, String msg) { refusals.put(userId, new String[] {code, msg}); }
    public synchronized void markPaid(String outTradeNo) {
        JSONObject order = orders.get(outTradeNo);
        if (order == null) throw new IllegalArgumentException("no such order: " + outTradeNo);
        put(order, "paid", 1);
    }
    public synchronized String lastOutTradeNo() { return lastOutTradeNo; }
    public synchronized int orderCount() { return orders.size(); }
    /** A copy of the last order: the request's fields plus outTradeNo, amount and paid (0/1); null if none. */
    public synchronized JSONObject lastOrder() {
        try {
            return lastOutTradeNo == null ? null : new JSONObject(orders.get(lastOutTradeNo).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- dispatch
    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        String method = request.getMethod();
        String auth = request.getHeader("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (token.isEmpty()) {
            return answer(401, "-1001", null, "invalid pay token");
        }
        try {
            if ("GET".equals(method) && path.equals("/api/v1/users/pay/validation")) return validation(url);
            if ("POST".equals(method) && path.equals("/api/v1/pay/orders")) return order(request);
            if ("GET".equals(method) && path.startsWith("/api/v1/orders/paystatus/")) {
                return payStatus(path.substring("/api/v1/orders/paystatus/".length()), url.queryParameter("userId"));
            }
            return answer(404, "404", null, "no such path: " + path);
        } catch (JSONException e) {
            return answer(500, "-2", null, e.toString());
        }
    }

    private static MockResponse answer(int http, String code, Object body, String message) {
        JSONObject json = new JSONObject();
        put(json, "code", code);
        if (body != null) put(json, "body", body);
        if (message != null) put(json, "message", message);
        return AntiAddictionServerStandIn.json(http, json);
    }
    private static MockResponse refusal(String code, String message) { return answer(200, code, null, message); }
    private static void put(JSONObject o, String k, Object v) {
        try { o.put(k, v); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    /** The refusal (or null) for a user buying count of propCode. */
    private MockResponse check(String userId, String gameId, String propCode, String count) {
        if (userId == null || userId.isEmpty() || gameId == null || gameId.isEmpty()) return refusal("-1", "缺少用户或游戏信息");
        String[] refused = refusals.get(userId);
        if (refused != null) return refusal(refused[0], refused[1]);
        Product p = propCode == null ? null : products.get(propCode);
        if (p == null) return refusal("-30001", "商品不存在: " + propCode);
        int n;
        try { n = Integer.parseInt(count); } catch (RuntimeException e) { n = 0; }
        if (n < 1) return refusal("-30003", "购买数量无效: " + count);
        if (n > p.maxCount) return refusal("-30002", "超出单次购买数量上限(" + p.maxCount + ")");
        return null;
    }

    private MockResponse validation(HttpUrl url) throws JSONException {
        String userId = url.queryParameter("userId"), propCode = url.queryParameter("propCode"), count = url.queryParameter("count");
        MockResponse refused = check(userId, url.queryParameter("gameId"), propCode, count);
        if (refused != null) return refused;
        Product p = products.get(propCode);
        JSONObject body = new JSONObject().put("propName", p.name)
                .put("price", p.price.multiply(new BigDecimal(count)).toPlainString());
        return answer(200, "0", body.toString(), "OK");
    }

    private MockResponse order(RecordedRequest request) throws JSONException {
        JSONObject req = AntiAddictionServerStandIn.bodyOf(request);
        if (req == null) return refusal("-2", "请求格式错误");
        String userId = req.optString("userId"), propCode = req.optString("propCode"), count = req.optString("count");
        MockResponse refused = check(userId, req.optString("gameId"), propCode, count);
        if (refused != null) return refused;
        String payType = req.optString("payType");
        if (!payType.equals("WechatPay") && !payType.equals("AliPay") && !payType.equals("QPay")) {
            return refusal("-30004", "不支持的支付方式: " + payType);
        }
        Product p = products.get(propCode);
        String amount = p.price.multiply(new BigDecimal(count)).toPlainString();
        long nowMs = System.currentTimeMillis();
        String outTradeNo = String.format("ST%d%04d", nowMs, ++sequence);
        JSONObject order = new JSONObject(req.toString()).put("outTradeNo", outTradeNo).put("amount", amount).put("paid", 0);
        orders.put(outTradeNo, order);
        lastOutTradeNo = outTradeNo;

        String nonce = AntiAddictionServerStandIn.sha256Hex(outTradeNo + SIGN_KEY).substring(0, 32);
        String seconds = String.valueOf(nowMs / 1000);
        JSONObject body = new JSONObject().put("outTradeNo", outTradeNo);
        if (payType.equals("WechatPay")) {
            Map<String, String> f = new TreeMap<>();
            f.put("appid", WECHAT_APP_ID);
            f.put("noncestr", nonce);
            f.put("package", "Sign=WXPay");
            f.put("partnerid", WECHAT_PARTNER_ID);
            f.put("prepayid", "wx" + seconds + String.format("%08d", sequence));
            f.put("timestamp", seconds);
            f.put("sign", sign(f).substring(0, 32).toUpperCase());
            for (Map.Entry<String, String> e : f.entrySet()) body.put(e.getKey(), e.getValue());
        } else if (payType.equals("AliPay")) {
            JSONObject biz = new JSONObject().put("out_trade_no", outTradeNo).put("total_amount", amount)
                    .put("subject", p.name).put("product_code", "QUICK_MSECURITY_PAY");
            Map<String, String> f = new TreeMap<>();
            f.put("app_id", ALIPAY_APP_ID);
            f.put("biz_content", biz.toString());
            f.put("charset", "utf-8");
            f.put("method", "alipay.trade.app.pay");
            f.put("sign_type", "RSA2");
            f.put("timestamp", seconds);
            f.put("version", "1.0");
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, String> e : f.entrySet()) s.append(e.getKey()).append('=').append(enc(e.getValue())).append('&');
            body.put("orderString", s.append("sign=").append(enc(sign(f))).toString());
        } else {
            Map<String, String> f = new TreeMap<>();
            f.put("appId", QPAY_APP_ID);
            f.put("bargainorId", QPAY_BARGAINOR_ID);
            f.put("nonce", nonce);
            f.put("timeStamp", seconds);
            f.put("tokenId", "tk" + AntiAddictionServerStandIn.sha256Hex(outTradeNo).substring(0, 30));
            f.put("pubAcc", "");
            f.put("pubAccHint", "");
            for (Map.Entry<String, String> e : f.entrySet()) body.put(e.getKey(), e.getValue());
            body.put("timeStamp", nowMs / 1000).put("sig", sign(f)).put("sigType", "HMAC-SHA1");
        }
        return answer(200, "0", body.toString(), "OK");
    }

    private MockResponse payStatus(String outTradeNo, String userId) {
        String[] refused = userId == null ? null : refusals.get(userId);
        if (refused != null) return refusal(refused[0], refused[1]);
        JSONObject order = orders.get(outTradeNo);
        if (order == null || userId == null || !userId.equals(order.optString("userId"))) {
            return refusal("-30005", "订单不存在: " + outTradeNo);
        }
        return answer(200, "0", order.optInt("paid"), "OK");
    }

    /** Stand-in signature: SHA-256 hex over "k=v&...&key=<merchant key>" of the sorted fields. */
    private static String sign(Map<String, String> sorted) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        return AntiAddictionServerStandIn.sha256Hex(s.append("key=").append(SIGN_KEY).toString());
    }
    private static String enc(String v) { return URLEncoder.encode(v, StandardCharsets.UTF_8); }
}
