// Part of the local server stand-in: login by phone and SMS code, sessions and user info.
package com.quavafen.server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * loan-user/verification-code, loan-user/login, loan-user/logout, loan_user/common?funid=5.
 * No SMS leaves the machine: an issued code is printed and kept, and issuedCode(server, phone) reads it.
 */
public final class AccountEndpoints {

    /** The number that calls with a voice code (type 3), shown by the app. */
    static final String VOICE_CALLER = "4008001234";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> codes = new HashMap<>();      // phone -> last issued code
    private final Map<String, JSONObject> users = new HashMap<>();  // userid -> userinfo
    private final Map<String, String> phoneUsers = new HashMap<>(); // phone -> userid
    private final Map<String, String> sessions = new HashMap<>();   // access_token -> userid

    private AccountEndpoints() {
    }

    static void register(LocalServer server) {
        AccountEndpoints a = new AccountEndpoints();
        server.state.put("account", a);
        server.route("loan-user/verification-code", (s, call) -> a.sendCode(call));
        server.route("loan-user/login", (s, call) -> a.login(call));
        server.route("loan-user/logout", (s, call) -> a.logout(call));
        server.route("loan_user/common?funid=5", (s, call) -> a.userInfo(call));
    }

    private static AccountEndpoints of(LocalServer server) {
        return (AccountEndpoints) server.state.get("account");
    }

    /** The code the server last issued for a phone (null if none is pending). */
    public static String issuedCode(LocalServer server, String phone) {
        synchronized (of(server)) {
            return of(server).codes.get(phone);
        }
    }

    /** The user info the server keeps for a session's token (null if the token is not valid). */
    public static JSONObject sessionUser(LocalServer server, String token) {
        AccountEndpoints a = of(server);
        synchronized (a) {
            String userid = token == null ? null : a.sessions.get(token);
            return userid == null ? null : a.users.get(userid);
        }
    }

    private synchronized JSONObject sendCode(LocalServer.Call call) throws Exception {
        String phone = call.data().optString("phone").trim();
        int type = call.data().optInt("type", 1);
        if (!phone.matches("1[3-9]\\d{9}")) {
            return LocalServer.fail(-2, 10001, "手机号码格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[localserver] " + (type == 3 ? "voice" : "sms") + " code for " + phone + ": " + code);
        return LocalServer.ok().put("num", type == 3 ? VOICE_CALLER : "");
    }

    private synchronized JSONObject login(LocalServer.Call call) throws Exception {
        String phone = call.data().optString("username").trim();
        String code = call.data().optString("code").trim();
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return LocalServer.fail(-1, 10002, "验证码错误或已失效");
        }
        codes.remove(phone);
        String userid = phoneUsers.get(phone);
        boolean first = userid == null;
        if (first) {
            userid = String.valueOf(10000 + users.size() + 1);
            users.put(userid, new JSONObject().put("userid", userid).put("phone", phone)
                    .put("nickname", "用户" + phone.substring(phone.length() - 4)).put("avatar", ""));
            phoneUsers.put(phone, userid);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userid);
        return LocalServer.ok().put("login_state", 0).put("access_token", token)
                .put("userinfo", new JSONObject(users.get(userid).toString()))
                .put("isfirst", first ? 1 : 0).put("action", "");
    }

    private synchronized JSONObject logout(LocalServer.Call call) throws Exception {
        sessions.remove(call.phead().optString("access_token"));
        return LocalServer.ok();
    }

    /** With data.userinfo: updates the session's user; without: returns it (or data.userid's). */
    private synchronized JSONObject userInfo(LocalServer.Call call) throws Exception {
        String token = call.phead().optString("access_token");
        String userid = sessions.get(token);
        if (userid == null) {
            return LocalServer.fail(-4, 10003, "登录已失效，请重新登录");
        }
        JSONObject change = call.data().optJSONObject("userinfo");
        String asked = call.data().optString("userid");
        if (change == null && users.containsKey(asked)) {
            userid = asked;
        }
        JSONObject user = users.get(userid);
        if (change != null) {
            for (Iterator<String> it = change.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!key.equals("userid") && !key.equals("phone")) {
                    user.put(key, change.get(key));
                }
            }
        }
        return LocalServer.ok().put("access_token", token).put("userinfo", new JSONObject(user.toString()));
    }
}
