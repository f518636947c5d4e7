/*
 * Stand-in for the SDK's legacy real-name server (the fixed hosts https://legacy-auth.provider.example,
 * used by AntiAddictionService, RealnameVo, RealnameAuthActivity and IceAntiAddictionTimer's holiday
 * check, and https://sdk.service.example, AntiAddictionServiceNew's old status query): a real-name
 * check that can't be had, so a small working replacement, run in the test JVM on okhttp3's
 * mockwebserver. Written from what those callers send and read back. Every answer is JSON; success is
 * 200 {"obj": "<JSON text>"}, failure a non-200 {code, msg} (RealnameVo reads code and msg).
 *  - POST /maple/notoken/realname/auth {game_id, game_secret, user_id, real_name, id_num}: records the
 *    user as authed -> obj {user_id, authed, forced, age}; 400 with 112001 no user_id, 112002 bad name,
 *    112003 bad ID format, 112004 ID used by another user, 112005 user already authed, 112006 ID's check
 *    character wrong (ID and name don't match).
 *  - POST /maple/notoken/realname/auth/status and /notoken/realname/auth/status {game_id, game_secret,
 *    user_id}: always 200, obj {authed, forced, age}; age from the ID's birth date (chars 6..13) against
 *    this server's clock at UTC+8; an unknown user is {authed false, forced false, age 0}.
 *  - POST /maple/notoken/realname/holiday/check: obj {is_legal}: true when the server's date (UTC+8) is
 *    a holiday: month-days 01-01, 05-01, 10-01..10-03 (the fixed-date ones among the legal holidays
 *    the SDK's own tips dialog lists) or a date added by addHoliday (for the lunar ones).
 */
package com.bradaria.standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class LegacyAuthServerStandIn extends Dispatcher {
    /** Holidays by month-day, every year. */
    public static final List<String> FIXED_HOLIDAYS = Arrays.asList("01-01", "05-01", "10-01", "10-02", "10-03");

    private static final class User {
        final String name, idNum;
        final boolean forced;
        User(String name, String idNum, boolean forced) { this.name = name; this.idNum = idNum; this.forced = forced; }
    }

    private final Map<String, User> users = new HashMap<>();          // authed users by user_id
    private final Set<String> extraHolidays = new HashSet<>();        // yyyyMMdd
    private final Map<String, Integer> requests = new HashMap<>();    // by path
    private Long fixedTime;

    // ---------------------------------------------------------------- test API
    /** Pre-records userId as authed with this ID number (age follows from its birth date). */
    public synchronized void authed(String userId, String idNum, boolean forced) {
        if (idNum == null || !idNum.matches("\\d{17}[\\dX]")) {
            throw new IllegalArgumentException("not an 18-character ID number: " + idNum);
        }
        users.put(userId, new User("", idNum, forced));
    }
    /** Adds one holiday date, yyyyMMdd. */
    public synchronized void addHoliday(String yyyyMMdd) {
        extraHolidays.add(LocalDate.parse(yyyyMMdd, DateTimeFormatter.BASIC_ISO_DATE).format(DateTimeFormatter.BASIC_ISO_DATE));
    }
    /** Requests received on this path (no query), e.g. "/maple/notoken/realname/auth/status". */
    public synchronized int requestCount(String path) { return requests.getOrDefault(path, 0); }
    /** Freezes the server's clock at this instant (ages and the holiday check). */
    public synchronized void setTime(long epochMillis) { fixedTime = epochMillis; }
    public synchronized long now() { return fixedTime != null ? fixedTime : System.currentTimeMillis(); }

    // ---------------------------------------------------------------- dispatch
    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        requests.merge(path, 1, Integer::sum);
        try {
            if (!"POST".equals(request.getMethod())) return fail(405, "405", "method not allowed");
            switch (path) {
                case "/maple/notoken/realname/auth":
                    return auth(request);
                case "/maple/notoken/realname/auth/status":
                case "/notoken/realname/auth/status":
                    return status(request);
                case "/maple/notoken/realname/holiday/check":
                    return holiday();
                default:
                    return fail(404, "404", "no such path: " + path);
            }
        } catch (JSONException e) {
            return fail(500, "500", e.toString());
        }
    }

    private static MockResponse ok(JSONObject obj) throws JSONException {
        return AntiAddictionServerStandIn.json(200, new JSONObject().put("obj", obj.toString()));
    }
    private static MockResponse fail(int http, String code, String msg) {
        try {
            return AntiAddictionServerStandIn.json(http, new JSONObject().put("code", code).put("msg", msg));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject statusOf(String userId) throws JSONException {
        User u = userId == null ? null : users.get(userId);
        if (u == null) return new JSONObject().put("authed", false).put("forced", false).put("age", 0);
        long now = now();
        java.time.LocalDate birth = AntiAddictionServerStandIn.birthDate(u.idNum, now);
        int age = birth == null ? 0 : AntiAddictionServerStandIn.age(birth, now);
        return new JSONObject().put("authed", true).put("forced", u.forced).put("age", age);
    }

    private MockResponse auth(RecordedRequest request) throws JSONException {
        JSONObject body = AntiAddictionServerStandIn.bodyOf(request);
        if (body == null) return fail(400, "212000", "bad request body");
        String userId = body.optString("user_id").trim();
        String name = body.optString("real_name").trim();
        String idNum = body.optString("id_num").trim().toUpperCase();
        if (userId.isEmpty()) return fail(400, "112001", "user does not exist");
        if (users.containsKey(userId)) return fail(400, "112005", "user already authed");
        if (!validName(name)) return fail(400, "112002", "bad real name");
        if (AntiAddictionServerStandIn.birthDate(idNum, now()) == null) return fail(400, "112003", "bad ID number format");
        for (Map.Entry<String, User> e : users.entrySet()) {
            if (e.getValue().idNum.equals(idNum)) return fail(400, "112004", "ID number already used");
        }
        if (!AntiAddictionServerStandIn.checkCharOk(idNum)) return fail(400, "112006", "ID number and name do not match");
        users.put(userId, new User(name, idNum, false));
        return ok(statusOf(userId).put("user_id", userId));
    }

    /** 2 to 20 letters (Chinese characters count), with an optional middle dot or space between. */
    private static boolean validName(String name) {
        if (name.length() < 2 || name.length() > 20) return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetter(c) && c != '·' && c != ' ') return false;
        }
        return Character.isLetter(name.charAt(0)) && Character.isLetter(name.charAt(name.length() - 1));
    }

    private MockResponse status(RecordedRequest request) throws JSONException {
        JSONObject body = AntiAddictionServerStandIn.bodyOf(request);
        return ok(statusOf(body == null ? null : body.optString("user_id")));
    }

    private MockResponse holiday() throws JSONException {
        LocalDate today = AntiAddictionServerStandIn.today(now());
        boolean legal = FIXED_HOLIDAYS.contains(today.format(DateTimeFormatter.ofPattern("MM-dd")))
                || extraHolidays.contains(today.format(DateTimeFormatter.BASIC_ISO_DATE));
        return ok(new JSONObject().put("is_legal", legal));
    }
}
