/*
 * Stand-in for the SDK's new anti-addiction server (the host from SimbaSdkConfig that
 * AntiAddictionServiceNew and antiaddiction.network.ApiRequest.syncTime talk to): a real-name check
 * that can't be had, so a small working replacement, run in the test JVM on okhttp3's mockwebserver.
 * Written from what the SDK's callers send and read back:
 *  - POST /api/v1/authentication/check?force=true {appId, platformId, userName, idNum} (Bearer token):
 *    {errcode "0", errmsg, data: "<JSON text {result: {status, pi}}>"}; status "0" verified (pi's first
 *    6 characters are the birth date yyyyMMdd in base 26, digits 0-9a-p, read back by
 *    getCalculateBirthday; 32 more characters follow), "2" failed (check digit of the ID number wrong);
 *    a pending "1" comes only from a test's record(). Malformed ID (not 18 characters, 17 digits +
 *    digit/X, a real past date) -> errcode "2001"; missing fields -> "1004".
 *  - GET /api/v1/authentication?platformId: {Pi, Name, IdNum, Status}; none recorded -> 404 {errcode
 *    "2003"} (the SDK opens the real-name screen on any non-200).
 *  - POST /api/v1/heartbeats {appId, platformId} (no token): {interval} in minutes (5); counted.
 *  - GET /api/v1/time: {time} in epoch ms, the server's clock.
 * Dates (age, "not in the future") are taken at UTC+8 on this server's clock.
 */
package com.bradaria.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionServerStandIn extends Dispatcher {
    static final ZoneOffset SERVER_ZONE = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter YYYYMMDD =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    private static final class Person {
        final String name, idNum;
        final int status;
        Person(String name, String idNum, int status) { this.name = name; this.idNum = idNum; this.status = status; }
    }

    private final Map<String, Person> people = new HashMap<>();      // by platformId
    private int heartbeats;
    private final int intervalMinutes = 5;
    private Long fixedTime;                                           // null: System.currentTimeMillis()

    // ---------------------------------------------------------------- test API
    /** Pre-records a person as if checked earlier: status 0 verified (Pi from idNum; "" if idNum is empty), 1 pending, 2 failed. */
    public synchronized void record(String platformId, String name, String idNum, int status) {
        if (idNum != null && !idNum.isEmpty() && !idNum.matches("\\d{17}[\\dX]")) {
            throw new IllegalArgumentException("not an 18-character ID number: " + idNum);
        }
        people.put(platformId, new Person(name, idNum, status));
    }
    public synchronized int heartbeatCount() { return heartbeats; }
    /** Freezes the server's clock at this instant (GET /api/v1/time and all date checks). */
    public synchronized void setTime(long epochMillis) { fixedTime = epochMillis; }
    public synchronized long now() { return fixedTime != null ? fixedTime : System.currentTimeMillis(); }

    /** The pi this server gives an ID number: 6 base-26 birth-date characters + 32 hex characters. */
    public static String piFor(String idNum) {
        String b26 = Integer.toString(Integer.parseInt(idNum.substring(6, 14)), 26);
        return "0".repeat(6 - b26.length()) + b26 + sha256Hex(idNum).substring(0, 32);
    }
    /** A valid 18-character ID number from its first 17 digits (GB 11643 check character appended). */
    public static String withCheckDigit(String first17) { return first17 + checkChar(first17); }

    // ---------------------------------------------------------------- ID helpers (also used by the legacy host)
    static char checkChar(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        return CHECK_CHARS.charAt(sum % 11);
    }
    /** The birth date of a well-formed ID number (18 characters, 17 digits + digit or X, a real date
     *  from 1900 up to today on the given clock), else null. The check character is not judged here. */
    static LocalDate birthDate(String idNum, long nowMillis) {
        if (idNum == null || !idNum.matches("\\d{17}[\\dX]")) return null;
        try {
            LocalDate d = LocalDate.parse(idNum.substring(6, 14), YYYYMMDD);
            return d.getYear() < 1900 || d.isAfter(today(nowMillis)) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }
    static boolean checkCharOk(String idNum) { return idNum.charAt(17) == checkChar(idNum.substring(0, 17)); }
    static LocalDate today(long nowMillis) { return Instant.ofEpochMilli(nowMillis).atZone(SERVER_ZONE).toLocalDate(); }
    /** Whole years from birth to the server's date; the birthday itself counts. */
    static int age(LocalDate birth, long nowMillis) { return Math.max(0, Period.between(birth, today(nowMillis)).getYears()); }

    static String sha256Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    static JSONObject bodyOf(RecordedRequest request) {
        try {
            String text = request.getBody().readUtf8();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
    static MockResponse json(int status, JSONObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }
    private static boolean hasBearer(RecordedRequest r) {
        String h = r.getHeader("Authorization");
        return h != null && h.startsWith("Bearer ") && !h.substring(7).trim().isEmpty();
    }

    // ---------------------------------------------------------------- dispatch
    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        String method = request.getMethod();
        try {
            if ("POST".equals(method) && path.equals("/api/v1/authentication/check")) return check(request);
            if ("GET".equals(method) && path.equals("/api/v1/authentication")) return query(request, url);
            if ("POST".equals(method) && path.equals("/api/v1/heartbeats")) return heartbeat(request);
            if ("GET".equals(method) && path.equals("/api/v1/time")) return json(200, new JSONObject().put("time", now()));
            return json(404, err("1002", "接口请求的资源不存在"));
        } catch (JSONException e) {
            return json(500, new JSONObject());
        }
    }

    private static JSONObject err(String code, String msg) {
        try {
            return new JSONObject().put("errcode", code).put("errmsg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private MockResponse check(RecordedRequest request) throws JSONException {
        if (!hasBearer(request)) return json(401, err("1008", "接口请求方身份非法"));
        JSONObject body = bodyOf(request);
        if (body == null) return json(200, err("1012", "接口请求报文核验失败"));
        String platformId = body.optString("platformId"), name = body.optString("userName").trim();
        String idNum = body.optString("idNum").trim().toUpperCase();
        if (platformId.isEmpty() || name.isEmpty() || idNum.isEmpty() || body.optString("appId").isEmpty()) {
            return json(200, err("1004", "接口请求核心参数缺失"));
        }
        if (birthDate(idNum, now()) == null) return json(200, err("2001", "身份证号格式校验失败"));
        int status = checkCharOk(idNum) ? 0 : 2;
        people.put(platformId, new Person(name, idNum, status));
        JSONObject result = new JSONObject().put("status", String.valueOf(status))
                .put("pi", status == 0 ? piFor(idNum) : "");
        JSONObject data = new JSONObject().put("result", result);
        return json(200, err("0", "OK").put("data", data.toString()));
    }

    private MockResponse query(RecordedRequest request, HttpUrl url) throws JSONException {
        if (!hasBearer(request)) return json(401, err("1008", "接口请求方身份非法"));
        String platformId = url.queryParameter("platformId");
        Person p = platformId == null ? null : people.get(platformId);
        if (p == null) return json(404, err("2003", "无该编码提交的实名认证记录"));
        String pi = p.status == 0 && p.idNum != null && !p.idNum.isEmpty() ? piFor(p.idNum) : "";
        return json(200, new JSONObject().put("Pi", pi).put("Name", p.name == null ? "" : p.name)
                .put("IdNum", p.idNum == null ? "" : p.idNum).put("Status", p.status));
    }

    private MockResponse heartbeat(RecordedRequest request) throws JSONException {
        heartbeats++;
        return json(200, new JSONObject().put("interval", intervalMinutes));
    }
}
