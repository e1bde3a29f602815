/*
 * Two blocking HTTP GET helpers fetch account data and map JSON fields onto a User or a
 * PassportInfo. Each call runs on the calling thread through execute() and waits for the server. A
 * failure status, an empty body or any exception, whether network or JSON parsing, ends in a newly
 * constructed default object instead of null. Callers therefore tell failure from success only by
 * inspecting the returned fields. The two requests identify the caller differently: user info
 * sends the game id and token in the query string, while passport info passes them in a header
 * map.
 */
package com.kwai.common.user;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.MultiGame;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UserInfoManager {

    private static final String TAG = "UserInfoManager";

    /**
     * The app id comes from MultiGame's current parasitic app, and all three values are appended
     * to the query string as given.
     */
    public static User queryUserInfo(String gameId, String gameToken) {
        try {
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild()
                    .get()
                    .url(KwaiGameConstant.getUserInfo() + "?app_id=" + MultiGame.getInstance().getCurrentParasiticAppId() + "&game_id=" + gameId + "&game_token=" + gameToken);
            Response response = OkHttpManager.getOkHttpClient(null).newCall(builder.build())
                    .execute();
            // isSuccessful covers status codes 200 to 299; any other status skips parsing.
            if (response != null && response.isSuccessful()) {
                String json = response.body()
                        .string();
                if (!TextUtils.isEmpty(json)) {
                    // The opt getters fall back to "" for missing strings, 0 for ints and false
                    // for booleans, so a partial JSON object still yields a User with those
                    // defaults, while malformed JSON throws and is caught below.
                    JSONObject jsonObject = new JSONObject(json);
                    User user = new User();
                    user.gameId = jsonObject.optString("game_id");
                    user.uid = jsonObject.optInt("uid");
                    user.userName = jsonObject.optString("user_name");
                    user.userHeader = jsonObject.optString("user_head");
                    user.userGender = jsonObject.optString("user_gender");
                    user.userCity = jsonObject.optString("user_city");
                    user.userBigHeader = jsonObject.optString("user_bighead");
                    user.anonymous = jsonObject.optBoolean("anonymous");
                    user.certificated = jsonObject.optBoolean("certificated");
                    user.adult = jsonObject.optBoolean("adult");
                    user.ksOpenId = jsonObject.optString("ks_openid");
                    user.status = jsonObject.optInt("status");
                    user.banStatus = jsonObject.optInt("ban_status");
                    user.sdkPayload = jsonObject.optString("sdk_payload");
                    user.bindChannel = jsonObject.optString("bind_channel");
                    return user;
                }
            }
            // Reached only on a failed status or an empty body, because the parsed path has
            // already returned.
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            // Only the exception message is logged, which can be null; the method then falls
            // through to an empty User.
            Flog.e(TAG, e.getMessage());
        }
        return new User();
    }

    /**
     * Unlike queryUserInfo, the app id here comes from DataUtil and only game_uid goes in the URL;
     * the game token and game id are handed to getOkHttpClient as a header map.
     */
    public static PassportInfo requestPassportInfo(String gameUid, String gameId, String gameToken) {
        String url = KwaiGameConstant.getPassportInfoUrl() + "?app_id="
                + DataUtil.getAppId() + "&game_uid=" + gameUid;
        Request.Builder builder = OkHttpManager.getDefaultRequestBuild().get().url(url);
        try {
            Map<String, String> header = new HashMap<>();
            header.put("game_token", gameToken);
            header.put("game_id", gameId);
            Response response = OkHttpManager.getOkHttpClient(header).newCall(builder.build()).execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                // The body is null-checked here, whereas queryUserInfo calls string() on it
                // directly.
                if (body != null) {
                    String json = body.string();
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        PassportInfo passportInfo = new PassportInfo();
                        passportInfo.setServiceToken(jsonObject.optString("service_token"));
                        passportInfo.setSid(jsonObject.optString("sid"));
                        // The JSON "uid" is read as a string here, while queryUserInfo reads the
                        // same key as an int.
                        passportInfo.setUserId(jsonObject.optString("uid"));
                        passportInfo.setSsecurity(jsonObject.optString("ssecurity"));
                        return passportInfo;
                    }
                }

            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            // The full stack trace is logged, then an empty PassportInfo is returned.
            Flog.e(TAG, Log.getStackTraceString(e));
        }
        return new PassportInfo();
    }


}
