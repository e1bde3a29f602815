package com.kwai.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.mock.user.bean.MockUserInfo;

/**
 * The SDK's own preferences: the last user info answer and the last server time.
 */
public class PreferenceUtil {
    private static final String TAG = "PreferenceUtil";
    private static final String PREFERENCE_NAME = "kwai_allin_sdk";
    private static final String KEY_USER_INFO = "mock_user_info";
    private static final String KEY_SERVER_TIME = "server_time";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when none was saved or the saved text cannot be read back.
     */
    public static MockUserInfo getUserInfo() {
        String json = preferences(GlobalData.getContext()).getString(KEY_USER_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, MockUserInfo.class);
        } catch (Exception e) {
            Flog.e(TAG, "getUserInfo=>" + e.getMessage());
            return null;
        }
    }

    public static void saveUserInfo(MockUserInfo userInfo) {
        preferences(GlobalData.getContext()).edit()
                .putString(KEY_USER_INFO, userInfo == null ? "" : new Gson().toJson(userInfo))
                .apply();
    }

    /**
     * The server time JSON saved by saveServerTime, or "" when none was saved.
     */
    public static String getServerTime(Context context) {
        return preferences(context).getString(KEY_SERVER_TIME, "");
    }

    public static void saveServerTime(Context context, String json) {
        preferences(context).edit().putString(KEY_SERVER_TIME, json).apply();
    }
}
