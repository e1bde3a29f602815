/*
 * Stand-in for the SDK server's permission info service (PermissionModel.requestPermissionsInfo):
 * it answers the hint text of each permission from the data the server was given.
 *
 * Data read (section "permission" of the server data):
 *   "permission": {
 *     "app_id": "...",            optional: when set, only this app id gets the info
 *     "permissions": [            the hints, in order
 *       {"permission": "android.permission.READ_PHONE_STATE", "desc": "text shown to the user"}
 *     ]
 *   }
 *
 * Route: GET /game/config/permission?app_id=..&game_id=..  (game_id may be empty before sign-in)
 *   answer {"result":1,"permissions":[...]}; a missing or unknown app_id gives a result other than 1
 *   with "error_msg".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionRoutes {

    static void install(StandInServer server) {
        server.route("/game/config/permission", call -> {
            JSONObject section = server.section("permission");
            String appId = call.param("app_id");
            JSONObject answer = new JSONObject();
            if (appId.isEmpty()) {
                answer.put("result", 100110);
                answer.put("error_msg", "app_id missing");
                return answer.toString();
            }
            String knownAppId = section.optString("app_id", "");
            if (!knownAppId.isEmpty() && !knownAppId.equals(appId)) {
                answer.put("result", 100111);
                answer.put("error_msg", "unknown app_id " + appId);
                return answer.toString();
            }
            JSONArray permissions = section.optJSONArray("permissions");
            answer.put("result", 1);
            answer.put("permissions", permissions == null ? new JSONArray() : permissions);
            return answer.toString();
        });
    }
}
