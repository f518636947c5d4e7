// Stand-in for the SDK's login server (a sign-in service): phone accounts, guests, WeChat/QQ/TapTap users,
// SMS verify codes, tokens and guest bindings, kept in memory; every answer is computed from the request.
// Run in the test JVM on okhttp3's mockwebserver (server.setDispatcher(new LoginServerStandIn())).
// Written from what the SDK's callers send and read back (LoginService, TapTapService, LoginActivity,
// BindGuestActivity, BaseWXEntryActivity, ApiRequest), which read each answer as "<HTTP status>&&<body>".
// Success bodies: subject "<source>_<userId>", accessToken, refreshToken, serviceTokens (a string holding
// {"pay","anti-addiction"}) and payload (a string holding {deviceId, showId} and, for WeChat, openId, unionId).
// Failures: a non-200 status and {"code","message"}.
package com.bradaria.standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginServerStandIn extends Dispatcher {
    private static final String BASE = "/simba-sdk/api/v1/";
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** One account: source Simba (phone/name), Guest, WeChat, QQ or TapTap. */
    private static final class User {
        String source, platformId, password, userId, showId, deviceId = "", openId, unionId, boundTo;
    }

    private final Map<String, User> users = new HashMap<>();          // source|platformId -> user
    private final Map<String, String> codes = new HashMap<>();        // phone -> last code sent
    private final Map<String, User> access = new HashMap<>();         // live access token -> user
    private final Map<String, User> refresh = new HashMap<>();        // live refresh token -> user
    private final Map<String, String> accessOfRefresh = new HashMap<>();
    private final Set<String> retired = new HashSet<>();              // access tokens replaced by a refresh
    private final Map<String, String[]> touristOfDevice = new HashMap<>(); // device -> {username, password}
    private final Map<String, String> deviceOfGuest = new HashMap<>();     // "guest"+username -> device
    private final Map<String, String> bindings = new HashMap<>();     // device -> phone or "<source>:<id>"
    private final List<String> paths = new ArrayList<>();
    private final Random random = new Random();
    private int nextUserId = 100001, nextShowId = 5000001, nextTourist = 700001;

    public LoginServerStandIn() { }

    // ---- test API ----

    /** A returning player: a phone (or name) account with this password. */
    public synchronized void addAccount(String phone, String password) {
        User u = users.get(key("Simba", phone));
        if (u == null) u = newUser("Simba", phone, password);
        u.password = password;
    }

    /** The stand-in's SMS: the code last sent to this phone and not yet used up, or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    public synchronized boolean hasAccount(String phone) { return users.containsKey(key("Simba", phone)); }

    public synchronized String passwordOf(String phone) {
        User u = users.get(key("Simba", phone));
        return u == null ? null : u.password;
    }

    /** What the guest of this device was bound to: the phone, or "WeChat:<openId>" / "QQ:<openid>"; null if unbound. */
    public synchronized String boundAccountOfDevice(String deviceId) { return bindings.get(deviceId); }

    /** The user id holding this live access token, or null. */
    public synchronized String userIdOfAccessToken(String token) {
        User u = access.get(token);
        return u == null ? null : u.userId;
    }

    /** How many requests reached a path starting with this prefix (e.g. "/simba-sdk/api/v1/login"). */
    public synchronized int requestCount(String pathPrefix) {
        int n = 0;
        for (String p : paths) if (p.startsWith(pathPrefix)) n++;
        return n;
    }

    // ---- serving ----

    @Override
    public synchronized MockResponse dispatch(RecordedRequest req) {
        HttpUrl url = req.getRequestUrl();
        String path = url != null ? url.encodedPath() : String.valueOf(req.getPath());
        paths.add(path);
        String text = req.getBody().readUtf8();
        if (!"POST".equals(req.getMethod())) return fail(405, "405", "POST only");
        if (url == null || !path.startsWith(BASE)) return fail(404, "404", "no such path");
        String op = path.substring(BASE.length());
        try {
            if (op.equals("tourists")) return tourists(req, text);
            JSONObject b = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
            switch (op) {
                case "register": return register(b);
                case "login": return login(b);
                case "refresh-tokens": return refreshTokens(b);
                case "send-verify-code": return sendVerifyCode(q(url, "phoneNumber"));
                case "check-verify-code": return checkVerifyCode(req, url);
                case "change-password": return changePassword(url);
                case "bind-guest-user": return bindGuest(req, b);
                default:
                    List<String> s = url.pathSegments(); // simba-sdk, api, v1, users, {old}, rebind-phone
                    if (s.size() == 6 && s.get(3).equals("users") && s.get(5).equals("rebind-phone"))
                        return rebindPhone(req, url, s.get(4));
                    return fail(404, "404", "no such path");
            }
        } catch (JSONException e) {
            return fail(400, "400", "malformed JSON: " + e.getMessage());
        }
    }

    /** ApiRequest.createUniqueTourist: form device_id, channel, login_type, game_id + header Device-Token. One guest per device. */
    private MockResponse tourists(RecordedRequest req, String form) throws JSONException {
        Map<String, String> f = new HashMap<>();
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) f.put(dec(pair.substring(0, i)), dec(pair.substring(i + 1)));
        }
        String device = f.getOrDefault("device_id", "");
        if (device.isEmpty()) device = nz(req.getHeader("Device-Token"));
        if (device.isEmpty()) return fail(400, "400", "device_id missing");
        String[] t = touristOfDevice.get(device);
        if (t == null) {
            t = new String[] { String.valueOf(nextTourist++), Integer.toHexString(0x10000000 + random.nextInt(0x6fffffff)) };
            touristOfDevice.put(device, t);
            deviceOfGuest.put("guest" + t[0], device);
        }
        return ok(new JSONObject().put("username", t[0]).put("password", t[1]).toString());
    }

    /** register {source, platformId, password, payload = SMS code, appId}; Guest needs no code. */
    private MockResponse register(JSONObject b) throws JSONException {
        String src = canon(b.optString("source")), id = b.optString("platformId"), pw = b.optString("password");
        if (id.isEmpty() || pw.isEmpty()) return fail(400, "400", "platformId and password required");
        if ("Guest".equals(src)) {
            User g = users.get(key("Guest", id));
            String device = g != null ? g.deviceId : deviceOfGuest.getOrDefault(id, "");
            if ((g != null && g.boundTo != null) || bindings.containsKey(device))
                return fail(409, "10004", "this device's guest is bound to another account");
            if (g != null && !g.password.equals(pw)) return fail(409, "10001", "account already exists");
            if (g == null) { g = newUser("Guest", id, pw); g.deviceId = device; }
            return ok(session(g));
        }
        if (!"Simba".equals(src)) return fail(400, "400", "register takes source Simba or Guest");
        if (users.containsKey(key("Simba", id))) return fail(409, "10001", "phone number already used");
        if (!codeOk(id, b.optString("payload"))) return fail(400, "10003", "verify code wrong or expired");
        codes.remove(id);
        return ok(session(newUser("Simba", id, pw)));
    }

    /** login {source, platformId, password, appId}: Simba/Guest check the password; WeChat, QQ, TapTap sign in (and create). */
    private MockResponse login(JSONObject b) throws JSONException {
        String src = canon(b.optString("source")), id = b.optString("platformId"), pw = b.optString("password");
        if (src == null) return fail(400, "10002", "unknown source");
        if (src.equals("Simba") || src.equals("Guest")) {
            User u = users.get(key(src, id));
            if (u == null || !u.password.equals(pw)) return fail(401, "10002", "account and password do not match");
            if (u.boundTo != null) return fail(409, "10004", "this guest is bound to " + u.boundTo);
            return ok(session(u));
        }
        String ident = platformIdent(src, id, pw);
        if (ident == null) return fail(401, "10002", src + " sign-in refused: no platform id or token");
        User u = users.get(key(src, ident));
        if (u == null) u = platformUser(src, ident, pw, null);
        return ok(session(u));
    }

    /** refresh-tokens {refreshToken, appId}: rotates the session; the old access token then answers -1002. */
    private MockResponse refreshTokens(JSONObject b) throws JSONException {
        String rt = b.optString("refreshToken");
        User u = refresh.remove(rt);
        if (u == null) return fail(401, "-1001", "unknown refresh token");
        String old = accessOfRefresh.remove(rt);
        if (old != null && access.remove(old) != null) retired.add(old);
        return ok(session(u));
    }

    /** send-verify-code?phoneNumber: "texts" a fresh 6-digit code (read back with lastCode). */
    private MockResponse sendVerifyCode(String phone) {
        if (!PHONE.matcher(phone).matches()) return fail(400, "400", "not a phone number");
        codes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return ok("{}");
    }

    /** check-verify-code?phoneNumber&verifyCode (Bearer): the signed-in phone account's code; the code stays usable for rebind. */
    private MockResponse checkVerifyCode(RecordedRequest req, HttpUrl url) {
        MockResponse denied = auth(req);
        if (denied != null) return denied;
        String phone = q(url, "phoneNumber");
        User u = users.get(key("Simba", phone));
        if (u == null || u != access.get(token(req))) return fail(404, "10009", "user does not exist");
        if (!codeOk(phone, q(url, "verifyCode"))) return fail(400, "10003", "verify code wrong or expired");
        return ok("{}");
    }

    /** users/{old}/rebind-phone?oldVerifyCode&newVerifyCode&newPhoneNumber (Bearer): moves the account to the new phone. */
    private MockResponse rebindPhone(RecordedRequest req, HttpUrl url, String old) {
        MockResponse denied = auth(req);
        if (denied != null) return denied;
        String np = q(url, "newPhoneNumber");
        User u = users.get(key("Simba", old));
        if (u == null || u != access.get(token(req))) return fail(404, "10009", "user does not exist");
        if (!codeOk(old, q(url, "oldVerifyCode"))) return fail(400, "10003", "old phone's verify code wrong or expired");
        if (users.containsKey(key("Simba", np))) return fail(409, "10010", "new phone number already used");
        if (!codeOk(np, q(url, "newVerifyCode"))) return fail(400, "10003", "new phone's verify code wrong or expired");
        users.remove(key("Simba", old));
        u.platformId = np;
        users.put(key("Simba", np), u);
        codes.remove(old);
        codes.remove(np);
        bindings.replaceAll((device, account) -> account.equals(old) ? np : account);
        return ok("{}");
    }

    /** change-password?phoneNumber&verifyCode&newPassword (no token). */
    private MockResponse changePassword(HttpUrl url) {
        String phone = q(url, "phoneNumber");
        User u = users.get(key("Simba", phone));
        if (u == null) return fail(404, "10009", "user does not exist");
        if (!codeOk(phone, q(url, "verifyCode"))) return fail(400, "10003", "verify code wrong or expired");
        u.password = q(url, "newPassword");
        codes.remove(phone);
        return ok("{}");
    }

    /** bind-guest-user {deviceId, source, platformId, password, appId, payload} (Bearer of the guest): the new account keeps the guest's ids. */
    private MockResponse bindGuest(RecordedRequest req, JSONObject b) throws JSONException {
        MockResponse denied = auth(req);
        if (denied != null) return denied;
        User g = access.get(token(req));
        if (!"Guest".equals(g.source)) return fail(409, "10005", "only a guest can be bound");
        String device = b.optString("deviceId");
        if (device.isEmpty()) device = g.deviceId;
        if (g.boundTo != null || bindings.containsKey(device))
            return fail(409, "10004", "this device is already bound to another account");
        String src = canon(b.optString("source")), id = b.optString("platformId"), pw = b.optString("password");
        User n;
        if ("Simba".equals(src)) {
            if (users.containsKey(key("Simba", id))) return fail(409, "10001", "phone number already used");
            if (!codeOk(id, b.optString("payload"))) return fail(400, "10003", "verify code wrong or expired");
            if (pw.isEmpty()) return fail(400, "10005", "password required");
            codes.remove(id);
            n = newUser("Simba", id, pw, g);
            g.boundTo = id;
        } else if (src != null && !src.equals("Guest")) {
            String ident = platformIdent(src, id, pw);
            if (ident == null) return fail(400, "10005", src + " sign-in refused: no platform id or token");
            if (users.containsKey(key(src, ident))) return fail(409, "10005", "this " + src + " account already plays");
            n = platformUser(src, ident, pw, g);
            g.boundTo = src + ":" + ident;
        } else {
            return fail(400, "10005", "cannot bind to source " + b.optString("source"));
        }
        n.deviceId = device;
        if (!device.isEmpty()) bindings.put(device, g.boundTo);
        return ok(session(n));
    }

    // ---- helpers ----

    /** The platform's user id: WeChat exchanges its one-time code for an openId; QQ/TapTap need a token in password. */
    private static String platformIdent(String src, String id, String secret) {
        if (id.isEmpty()) return null;
        if (src.equals("WeChat")) return "openid-" + id;
        return secret.isEmpty() ? null : id;
    }

    private User platformUser(String src, String ident, String pw, User from) {
        User u = newUser(src, ident, pw, from);
        if (src.equals("WeChat")) { u.openId = ident; u.unionId = "union" + ident.substring("openid".length()); }
        return u;
    }

    private User newUser(String source, String platformId, String password) { return newUser(source, platformId, password, null); }

    private User newUser(String source, String platformId, String password, User from) {
        User u = new User();
        u.source = source;
        u.platformId = platformId;
        u.password = password;
        u.userId = from != null ? from.userId : String.valueOf(nextUserId++);
        u.showId = from != null ? from.showId : String.valueOf(nextShowId++);
        users.put(key(source, platformId), u);
        return u;
    }

    /** Issues a session (access, refresh and service tokens) and writes the success body the SDK reads. */
    private String session(User u) throws JSONException {
        String at = "at" + uuid(), rt = "rt" + uuid();
        access.put(at, u);
        refresh.put(rt, u);
        accessOfRefresh.put(rt, at);
        JSONObject service = new JSONObject().put("pay", "pay" + uuid()).put("anti-addiction", "aa" + uuid());
        JSONObject payload = new JSONObject().put("deviceId", u.deviceId).put("showId", u.showId);
        if (u.openId != null) payload.put("openId", u.openId).put("unionId", u.unionId);
        return new JSONObject().put("subject", u.source + "_" + u.userId).put("accessToken", at)
                .put("refreshToken", rt).put("serviceTokens", service.toString())
                .put("payload", payload.toString()).toString();
    }

    /** null if the Bearer token is live; else -1002 for a token replaced by a refresh, -1001 for any other. */
    private MockResponse auth(RecordedRequest req) {
        String t = token(req);
        if (access.containsKey(t)) return null;
        return retired.contains(t) ? fail(401, "-1002", "access token expired") : fail(401, "-1001", "access token invalid");
    }

    private static String token(RecordedRequest req) {
        String h = nz(req.getHeader("Authorization"));
        return h.startsWith("Bearer ") ? h.substring(7).trim() : "";
    }

    private boolean codeOk(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(codes.get(phone));
    }

    private static String canon(String source) {
        for (String s : new String[] { "Simba", "Guest", "WeChat", "QQ", "TapTap" })
            if (s.equalsIgnoreCase(source)) return s;
        return null;
    }

    private static String key(String source, String platformId) { return source + "|" + platformId; }

    private static String q(HttpUrl url, String name) { return nz(url.queryParameter(name)); }

    private static String nz(String s) { return s == null ? "" : s; }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

    private static MockResponse ok(String body) { return reply(200, body); }

    private static MockResponse fail(int status, String code, String message) {
        try {
            return reply(status, new JSONObject().put("code", code).put("message", message).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse reply(int status, String body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }
}
