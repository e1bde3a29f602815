/*
 * Stand-in for the SDK server's sign-in, report and pay-check service (part of the one stand-in
 * server, see StandInServer). Not the real service: it answers from the data it was given and from
 * what it recorded itself. Requests and answers are JSON bodies; every answer has "result" (1 = done,
 * otherwise an error code) and, for errors, "error_msg".
 *
 * POST /game/sdk/login/check  {"app_id","channel","device_id","user_info":{"userName","openId","authToken","age"?}}
 *   Checks a channel account and issues its game account: the auth token must be the one the channel
 *   stand-in gives that openId (sha256 hex of "token:" + openId), else 401; a missing openId or token
 *   is 400; an account listed in data.login.blocked (user name or openId) is 403. The first sign-in of
 *   a (channel, openId) issues a new game id and token and stores the account in server.accounts; later
 *   sign-ins of the same account answer the same game id and token.
 *   -> {"result":1,"game_id","game_token","need_certification"}; need_certification is true when
 *   data.login.require_certification is true and the sign-in carries no real-name age.
 * POST /game/sdk/report  {"event","params":{...},"app_id","channel","device_id","game_id","time"}
 *   Records {"event","params"} in server.events. -> {"result":1}; no event is 400.
 * POST /game/sdk/pay/check  {"app_id","channel","game_id","game_token","order_result":{"cpOrderNumber","transNo"},"extra":{...}}
 *   The game account must be one the server issued (401). The order (server.orders by cpOrderNumber)
 *   must exist (404) and have "status":"paid" and a transaction number (402). -> {"result":1}
 * POST /game/sdk/order/check  {"app_id","channel","game_id","game_token","order_id","extra":{...}}
 *   The game account must be one the server issued (401); the order must exist (404).
 *   -> {"result":1,"order_id","status"} with the order's "status" ("unpaid" when it has none).
 *
 * Data read: data.login = {"require_certification": false, "blocked": ["user name or openId", ...]}.
 * Account records in server.accounts (key game_id):
 *   {"game_id","game_token","channel","open_id","user_name","app_id","age"(0 = no real-name age),"device_id"}.
 * Orders are read from server.orders (key order id), written by the order routes: "status" "paid" counts.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

class AccountRoutes {

    private static final int FIRST_GAME_ID = 10000001;

    static void install(final StandInServer server) {
        server.route("/game/sdk/login/check", call -> loginCheck(server, new JSONObject(call.body)));
        server.route("/game/sdk/report", call -> report(server, new JSONObject(call.body)));
        server.route("/game/sdk/pay/check", call -> payCheck(server, new JSONObject(call.body)));
        server.route("/game/sdk/order/check", call -> orderCheck(server, new JSONObject(call.body)));
    }

    private static String loginCheck(StandInServer server, JSONObject request) throws Exception {
        JSONObject userInfo = request.optJSONObject("user_info");
        String channel = request.optString("channel");
        String openId = userInfo == null ? "" : userInfo.optString("openId");
        String authToken = userInfo == null ? "" : userInfo.optString("authToken");
        String userName = userInfo == null ? "" : userInfo.optString("userName");
        int age = userInfo == null ? 0 : userInfo.optInt("age");
        if (openId.isEmpty() || authToken.isEmpty()) {
            return error(400, "missing openId or authToken");
        }
        if (!authToken.equals(sha256("token:" + openId))) {
            return error(401, "auth token does not belong to " + openId);
        }
        JSONObject login = server.section("login");
        JSONArray blocked = login.optJSONArray("blocked");
        for (int i = 0; blocked != null && i < blocked.length(); i++) {
            String name = blocked.optString(i);
            if (name.equals(userName) || name.equals(openId)) {
                return error(403, "account " + userName + " is blocked");
            }
        }
        JSONObject account;
        synchronized (server.accounts) {
            account = find(server.accounts, channel, openId);
            if (account == null) {
                String gameId = String.valueOf(FIRST_GAME_ID + server.accounts.size());
                account = new JSONObject()
                        .put("game_id", gameId)
                        .put("game_token", UUID.randomUUID().toString().replace("-", ""))
                        .put("channel", channel)
                        .put("open_id", openId);
                server.accounts.put(gameId, account);
            }
            account.put("user_name", userName)
                    .put("app_id", request.optString("app_id"))
                    .put("device_id", request.optString("device_id"))
                    .put("age", age);
        }
        boolean needCertification = login.optBoolean("require_certification", false) && age <= 0;
        return new JSONObject()
                .put("result", 1)
                .put("game_id", account.getString("game_id"))
                .put("game_token", account.getString("game_token"))
                .put("need_certification", needCertification)
                .toString();
    }

    private static String report(StandInServer server, JSONObject request) throws Exception {
        String event = request.optString("event");
        if (event.isEmpty()) {
            return error(400, "no event");
        }
        JSONObject params = request.optJSONObject("params");
        server.events.add(new JSONObject()
                .put("event", event)
                .put("params", params == null ? new JSONObject() : params));
        return new JSONObject().put("result", 1).toString();
    }

    private static String payCheck(StandInServer server, JSONObject request) throws Exception {
        if (!issued(server, request)) {
            return error(401, "unknown game account");
        }
        JSONObject result = request.optJSONObject("order_result");
        String orderId = result == null ? "" : result.optString("cpOrderNumber");
        JSONObject order = server.orders.get(orderId);
        if (order == null) {
            return error(404, "unknown order " + orderId);
        }
        if (!"paid".equals(order.optString("status")) || result.optString("transNo").isEmpty()) {
            return error(402, "order " + orderId + " is not paid");
        }
        return new JSONObject().put("result", 1).toString();
    }

    private static String orderCheck(StandInServer server, JSONObject request) throws Exception {
        if (!issued(server, request)) {
            return error(401, "unknown game account");
        }
        String orderId = request.optString("order_id");
        JSONObject order = server.orders.get(orderId);
        if (order == null) {
            return error(404, "unknown order " + orderId);
        }
        return new JSONObject()
                .put("result", 1)
                .put("order_id", orderId)
                .put("status", order.optString("status", "unpaid"))
                .toString();
    }

    /** True when game_id and game_token are an account this server issued. */
    private static boolean issued(StandInServer server, JSONObject request) {
        JSONObject account = server.accounts.get(request.optString("game_id"));
        return account != null && account.optString("game_token").equals(request.optString("game_token"));
    }

    private static JSONObject find(Map<String, JSONObject> accounts, String channel, String openId) {
        for (JSONObject account : accounts.values()) {
            if (channel.equals(account.optString("channel")) && openId.equals(account.optString("open_id"))) {
                return account;
            }
        }
        return null;
    }

    private static String error(int code, String msg) throws Exception {
        return new JSONObject().put("result", code).put("error_msg", msg).toString();
    }

    /** The same rule the channel account stand-in uses to give an openId its auth token. */
    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
