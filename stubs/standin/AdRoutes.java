/*
 * Stand-in for the ad config server (ConfigHttpRequestManager): the channel config, the drift
 * config of a position, and the promotion list of guaranteed ads. It answers from the data the
 * server was given; nothing is canned. Every answer carries "result" (1 = success; other values
 * with "error_msg").
 *
 * Data read (section "ad" of the server data):
 *   "ad": {
 *     "app_id": "...",                  optional: when set, other app ids get result 100110
 *     "no_internet_strategy": 1,        optional, passed on (1 play local, 2 play a preloaded ad)
 *     "show_strategy": 1,               optional, passed on (1 first slot first, 2 round robin)
 *     "local_video_limit": 10,          optional, passed on
 *     "clear_exp_cache": {"7": true},   optional, channel id -> clear expired cache
 *     "channels": [                     the ad channels and the app id of each
 *       {"ad_sdk": 7, "app_id": "105470012"}
 *     ],
 *     "positions": {                    the positions the game registers, by name
 *       "rewardvideo": {
 *         "type": 3,                    ad type (0 banner 1 interstitial 2 video 3 reward 4 splash 5 feed 6 draw)
 *         "slots": [{"ad_sdk": 7, "slot_id": "vivo_reward_01"}],   in the order the app should use them
 *         "day_max_limit": 5,           optional: shows per day, 0 = no limit
 *         "interval": 0,                optional: ms between two shows, 0 = none
 *         "hot_reload": false,          optional (splash): splash again when back from background
 *         "logo_show": false            optional (splash)
 *       }
 *     },
 *     "promotions": [                   the guaranteed (local) ads
 *       {"app_id": "...", "act_id": "...", "name": "...", "res_type": 2, "res_url": "...", "icon": "...",
 *        "download_link": "...", "package_name": "...", "desc": "...", "md5": "..."}
 *     ]
 *   }
 *
 * Routes (GET, query parameters; the app also sends headers channel, device-id, package, ...):
 *   /app/ad/drift/config?app_id=..
 *       {"result":1, "no_internet_strategy":.., "show_strategy":.., "local_video_limit":..,
 *        "sdk_clear_exp_cache":{..}, "channel_config":[{"ad_sdk":7,"app_id":".."}]}
 *   /app/ad/drift/v2?app_id=..&position_name=..&active_time=..
 *       {"result":1, "day_max_limit":.., "interval":.., "hot_reload":.., "logo_show":..,
 *        "ad_drift":{"<type>":[{"ad_sdk":7,"slot_id":".."}]}}; an unknown position gives result 100112
 *   /app/ad/promotion/flow?app_id=..&num=50&type=2
 *       {"result":1, "data":[the promotions whose res_type equals type, at most num]}
 * A missing app_id gives result 100111.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRoutes {

    static void install(StandInServer server) {
        server.route("/app/ad/drift/config", call -> {
            JSONObject section = server.section("ad");
            JSONObject refused = checkAppId(section, call.param("app_id"));
            if (refused != null) {
                return refused.toString();
            }
            JSONObject answer = new JSONObject();
            answer.put("result", 1);
            copyIfSet(section, "no_internet_strategy", answer, "no_internet_strategy");
            copyIfSet(section, "show_strategy", answer, "show_strategy");
            copyIfSet(section, "local_video_limit", answer, "local_video_limit");
            copyIfSet(section, "clear_exp_cache", answer, "sdk_clear_exp_cache");
            JSONArray channels = section.optJSONArray("channels");
            answer.put("channel_config", channels == null ? new JSONArray() : channels);
            return answer.toString();
        });

        server.route("/app/ad/drift/v2", call -> {
            JSONObject section = server.section("ad");
            JSONObject refused = checkAppId(section, call.param("app_id"));
            if (refused != null) {
                return refused.toString();
            }
            String name = call.param("position_name");
            JSONObject positions = section.optJSONObject("positions");
            JSONObject position = positions == null ? null : positions.optJSONObject(name);
            if (position == null) {
                return error(100112, "unknown position " + name).toString();
            }
            JSONObject drift = new JSONObject();
            JSONArray slots = position.optJSONArray("slots");
            drift.put(String.valueOf(position.optInt("type", -1)), slots == null ? new JSONArray() : slots);
            JSONObject answer = new JSONObject();
            answer.put("result", 1);
            answer.put("day_max_limit", position.optInt("day_max_limit", 0));
            answer.put("interval", position.optLong("interval", 0));
            answer.put("hot_reload", position.optBoolean("hot_reload", false));
            answer.put("logo_show", position.optBoolean("logo_show", false));
            answer.put("ad_drift", drift);
            return answer.toString();
        });

        server.route("/app/ad/promotion/flow", call -> {
            JSONObject section = server.section("ad");
            JSONObject refused = checkAppId(section, call.param("app_id"));
            if (refused != null) {
                return refused.toString();
            }
            int num = parseInt(call.param("num"), Integer.MAX_VALUE);
            String type = call.param("type");
            JSONArray promotions = section.optJSONArray("promotions");
            JSONArray data = new JSONArray();
            if (promotions != null) {
                for (int i = 0; i < promotions.length() && data.length() < num; i++) {
                    JSONObject promotion = promotions.optJSONObject(i);
                    if (promotion == null) {
                        continue;
                    }
                    if (!type.isEmpty() && !String.valueOf(promotion.optInt("res_type")).equals(type)) {
                        continue;
                    }
                    data.put(promotion);
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("result", 1);
            answer.put("data", data);
            return answer.toString();
        });
    }

    /** Null when the app id is accepted, else the error answer. */
    private static JSONObject checkAppId(JSONObject section, String appId) throws Exception {
        if (appId.isEmpty()) {
            return error(100111, "app_id missing");
        }
        String knownAppId = section.optString("app_id", "");
        if (!knownAppId.isEmpty() && !knownAppId.equals(appId)) {
            return error(100110, "unknown app_id " + appId);
        }
        return null;
    }

    private static JSONObject error(int result, String msg) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("result", result);
        answer.put("error_msg", msg);
        return answer;
    }

    private static void copyIfSet(JSONObject from, String fromKey, JSONObject to, String toKey) throws Exception {
        if (from.has(fromKey)) {
            to.put(toKey, from.get(fromKey));
        }
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
