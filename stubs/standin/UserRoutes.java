/*
 * Stand-in server routes for the SDK's account helpers (user info and status, pay orders and
 * agreements, the task-token report, the user info and passport lookups of UserInfoManager).
 * It is not the real service: every answer is computed from what this server holds.
 *
 * What the routes read:
 * - server.accounts (issued at sign-in by AccountRoutes), keyed by game id, each
 *   {"game_id", "game_token", "open_id", "user_name", "channel"}.
 * - data "users": profiles keyed by user name (or open id):
 *   {"<user_name>": {"uid": 123, "user_head", "user_gender", "user_city", "user_bighead",
 *    "anonymous", "certificated", "adult", "ks_openid", "status", "ban_status", "sdk_payload",
 *    "bind_channel"}} - every key optional; a missing uid is issued by this server (10001, 10002 ...)
 *   on first use; a missing bind_channel is the account's channel.
 * - data "passport": {"sid": "<service id passports are issued for>"}.
 * - data "pay_agreement": {"third_merchant_id": "...", "scenes": ["..."]}.
 * - data "gateway_pay": {"pay_types": ["..."]}.
 * - server.orders, created by the order route, keyed by order id: the order's parameters plus
 *   "order_id", "status" ("unpaid": nothing pays here) and, after a prepay, "prepay_id".
 *
 * Answers are JSON with "result": 1 on success, else an error code and "error_msg":
 * 100 a parameter is missing, 101 no such account / user, 102 the token does not match,
 * 103 no such order, 104 the server holds no such config, 105 the task token was reported already.
 */
package standin;

import com.kwai.common.KwaiGameConstant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class UserRoutes {
    static final int OK = 1;
    static final int ERR_PARAM = 100;
    static final int ERR_ACCOUNT = 101;
    static final int ERR_TOKEN = 102;
    static final int ERR_ORDER = 103;
    static final int ERR_CONFIG = 104;
    static final int ERR_REPORTED = 105;

    private static final String[] PROFILE_KEYS = {"user_head", "user_gender", "user_city", "user_bighead",
            "anonymous", "certificated", "adult", "ks_openid", "status", "ban_status", "sdk_payload"};

    static void install(final StandInServer server) {
        final Map<String, Integer> issuedUids = new HashMap<>();
        final Map<String, JSONObject> agreements = new HashMap<>();
        final Set<String> reportedTokens = new HashSet<>();
        final AtomicInteger sequence = new AtomicInteger();

        // ---- user (MockUserModel) ----
        server.route("/mock/user/info", call -> {
            JSONObject account = accountByOpenId(server, call.param("open_id"));
            JSONObject error = checkAccount(call.param("app_id"), account, call.param("token"));
            if (error != null) {
                return error.toString();
            }
            JSONObject profile = profile(server, account);
            return ok().put("open_id", account.optString("open_id"))
                    .put("user_name", account.optString("user_name"))
                    .put("user_head", profile.optString("user_head")).toString();
        });

        server.route("/mock/user/status", call -> {
            JSONObject account = accountByOpenId(server, call.param("open_id"));
            JSONObject error = checkAccount(call.param("app_id"), account, call.param("token"));
            if (error != null) {
                return error.toString();
            }
            JSONObject profile = profile(server, account);
            return ok().put("status", profile.optInt("status"))
                    .put("ban_status", profile.optInt("ban_status")).toString();
        });

        // ---- pay (MockPayModel) ----
        server.route("/mock/pay/agreement/config", call -> {
            if (call.param("app_id").isEmpty()) {
                return fail(ERR_PARAM, "app_id missing");
            }
            JSONObject config = server.data.optJSONObject("pay_agreement");
            if (config == null) {
                return fail(ERR_CONFIG, "no pay agreement");
            }
            JSONArray scenes = config.optJSONArray("scenes");
            return ok().put("third_merchant_id", config.optString("third_merchant_id"))
                    .put("scenes", scenes == null ? new JSONArray() : scenes).toString();
        });

        server.route("/mock/pay/agreement/apply", call -> {
            if (call.param("app_id").isEmpty() || call.param("outer_agreement_no").isEmpty()) {
                return fail(ERR_PARAM, "app_id or outer_agreement_no missing");
            }
            if (server.accounts.get(call.param("game_id")) == null) {
                return fail(ERR_ACCOUNT, "no such account");
            }
            JSONObject config = server.data.optJSONObject("pay_agreement");
            if (config == null) {
                return fail(ERR_CONFIG, "no pay agreement");
            }
            JSONArray scenes = config.optJSONArray("scenes");
            if (scenes != null && !contains(scenes, call.param("agreement_scene"))) {
                return fail(ERR_CONFIG, "scene not offered: " + call.param("agreement_scene"));
            }
            synchronized (agreements) {
                String key = call.param("game_id") + "/" + call.param("outer_agreement_no");
                JSONObject agreement = agreements.get(key);
                if (agreement == null) {
                    agreement = new JSONObject()
                            .put("agreement_no", "AG" + sequence.incrementAndGet())
                            .put("game_id", call.param("game_id"))
                            .put("agreement_scene", call.param("agreement_scene"))
                            .put("product_id", call.param("product_id"))
                            // nobody signs here, so an applied agreement stays unsigned
                            .put("status", "unsigned");
                    agreements.put(key, agreement);
                }
                return ok().put("agreement_no", agreement.getString("agreement_no"))
                        .put("status", agreement.getString("status")).toString();
            }
        });

        server.route("/mock/pay/order", call -> {
            if (call.param("app_id").isEmpty() || call.param("product_id").isEmpty()) {
                return fail(ERR_PARAM, "app_id or product_id missing");
            }
            if (server.accounts.get(call.param("game_id")) == null) {
                return fail(ERR_ACCOUNT, "no such account");
            }
            JSONObject order = new JSONObject();
            for (String name : StandInServer.parse(call.body).keySet()) {
                order.put(name, call.param(name));
            }
            String orderId = "KO" + sequence.incrementAndGet();
            order.put("order_id", orderId).put("status", "unpaid");
            server.orders.put(orderId, order);
            return ok().put("order_id", orderId).put("price", order.optString("price"))
                    .put("status", order.getString("status")).toString();
        });

        server.route("/mock/pay/prepay", call -> {
            JSONObject order = findOrder(server, call.param("outer_order_id"));
            if (order == null) {
                return fail(ERR_ORDER, "no such order");
            }
            if (!order.optString("app_id").equals(call.param("app_id"))) {
                return fail(ERR_ORDER, "order of another app");
            }
            synchronized (order) {
                if (!order.has("prepay_id")) {
                    order.put("prepay_id", "PP" + order.getString("order_id"));
                }
                return ok().put("order_id", order.getString("order_id"))
                        .put("prepay_id", order.getString("prepay_id")).toString();
            }
        });

        server.route("/mock/pay/order/query", call -> {
            JSONObject order = server.orders.get(call.param("order_id"));
            if (order == null || !order.optString("app_id").equals(call.param("app_id"))) {
                return fail(ERR_ORDER, "no such order");
            }
            return ok().put("order_id", order.getString("order_id"))
                    .put("product_id", order.optString("product_id"))
                    .put("price", order.optString("price"))
                    .put("status", order.getString("status")).toString();
        });

        server.route("/mock/pay/gateway/config", call -> {
            if (server.accounts.get(call.param("game_id")) == null) {
                return fail(ERR_ACCOUNT, "no such account");
            }
            JSONObject config = server.data.optJSONObject("gateway_pay");
            if (config == null) {
                return fail(ERR_CONFIG, "no gateway pay config");
            }
            JSONArray payTypes = config.optJSONArray("pay_types");
            return ok().put("pay_types", payTypes == null ? new JSONArray() : payTypes).toString();
        });

        // ---- task token report (SFManager) ----
        server.route("/sf/task/report", call -> {
            String appId = call.param("app_id");
            String token = call.param("task_token");
            if (appId.isEmpty() || token.isEmpty()) {
                return fail(ERR_PARAM, "app_id or task_token missing");
            }
            server.events.add(new JSONObject().put("event", "sf_task_report")
                    .put("params", new JSONObject().put("app_id", appId).put("task_token", token)));
            synchronized (reportedTokens) {
                if (!reportedTokens.add(appId + "/" + token)) {
                    return fail(ERR_REPORTED, "task token reported already");
                }
            }
            return ok().toString();
        });

        // ---- UserInfoManager (its URLs come from KwaiGameConstant) ----
        server.route(path(KwaiGameConstant.getUserInfo()), call -> {
            JSONObject account = server.accounts.get(call.param("game_id"));
            JSONObject error = checkAccount(call.param("app_id"), account, call.param("game_token"));
            if (error != null) {
                return error.toString();
            }
            JSONObject profile = profile(server, account);
            JSONObject answer = ok().put("game_id", account.optString("game_id"))
                    .put("uid", uid(issuedUids, account, profile))
                    .put("user_name", account.optString("user_name"))
                    .put("bind_channel", profile.has("bind_channel")
                            ? profile.optString("bind_channel") : account.optString("channel"));
            for (String key : PROFILE_KEYS) {
                if (profile.has(key)) {
                    answer.put(key, profile.get(key));
                }
            }
            return answer.toString();
        });

        server.route(path(KwaiGameConstant.getPassportInfoUrl()), call -> {
            JSONObject account = server.accounts.get(call.header("game_id"));
            JSONObject error = checkAccount(call.param("app_id"), account, call.header("game_token"));
            if (error != null) {
                return error.toString();
            }
            String uid = String.valueOf(uid(issuedUids, account, profile(server, account)));
            if (!uid.equals(call.param("game_uid"))) {
                return fail(ERR_ACCOUNT, "game_uid is not the account's uid");
            }
            String sid = server.section("passport").optString("sid");
            if (sid.isEmpty()) {
                return fail(ERR_CONFIG, "no passport sid");
            }
            String gameId = account.optString("game_id");
            String gameToken = account.optString("game_token");
            return ok().put("sid", sid).put("uid", uid)
                    .put("service_token", sha256(sid + ":" + gameId + ":" + gameToken))
                    .put("ssecurity", sha256(gameToken + ":" + sid).substring(0, 32))
                    .toString();
        });
    }

    private static String path(String url) {
        return URI.create(url).getPath();
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", OK);
    }

    private static String fail(int code, String msg) throws Exception {
        return error(code, msg).toString();
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("result", code).put("error_msg", msg);
    }

    /** Null when the app id is given, the account exists and the token is its game token. */
    private static JSONObject checkAccount(String appId, JSONObject account, String token) throws Exception {
        if (appId.isEmpty()) {
            return error(ERR_PARAM, "app_id missing");
        }
        if (account == null) {
            return error(ERR_ACCOUNT, "no such account");
        }
        if (token.isEmpty() || !token.equals(account.optString("game_token"))) {
            return error(ERR_TOKEN, "token invalid");
        }
        return null;
    }

    private static JSONObject accountByOpenId(StandInServer server, String openId) {
        if (openId.isEmpty()) {
            return null;
        }
        synchronized (server.accounts) {
            for (JSONObject account : server.accounts.values()) {
                if (openId.equals(account.optString("open_id"))) {
                    return account;
                }
            }
        }
        return null;
    }

    /** The data's profile of the account (by user name, else open id), or an empty one. */
    private static JSONObject profile(StandInServer server, JSONObject account) {
        JSONObject users = server.section("users");
        JSONObject profile = users.optJSONObject(account.optString("user_name"));
        if (profile == null) {
            profile = users.optJSONObject(account.optString("open_id"));
        }
        return profile == null ? new JSONObject() : profile;
    }

    private static int uid(Map<String, Integer> issued, JSONObject account, JSONObject profile) {
        if (profile.has("uid")) {
            return profile.optInt("uid");
        }
        synchronized (issued) {
            String gameId = account.optString("game_id");
            Integer uid = issued.get(gameId);
            if (uid == null) {
                uid = 10001 + issued.size();
                issued.put(gameId, uid);
            }
            return uid;
        }
    }

    private static JSONObject findOrder(StandInServer server, String id) {
        if (id.isEmpty()) {
            return null;
        }
        JSONObject order = server.orders.get(id);
        if (order != null) {
            return order;
        }
        synchronized (server.orders) {
            for (JSONObject candidate : server.orders.values()) {
                if (id.equals(candidate.optString("cp_order_id"))) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
