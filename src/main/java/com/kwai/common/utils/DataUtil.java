/*
 * Reads and writes the SDK's string values in one private preferences file and derives app and
 * device identifiers from the package manager, system settings and that file. Ids that must stay
 * stable are created once through savedId and persisted, so later calls, including after a
 * restart, get the same text. Most methods read GlobalData's context, which must be set before
 * they are called.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;

import java.util.UUID;

/**
 * The SDK's saved values (one preferences file) and the app and device facts it sends along.
 */
public class DataUtil {

    private static final String TAG = "DataUtil";
    private static final String SP_NAME = "allin_sdk_data";
    private static final String KEY_CHANNEL = "channel";
    private static final String SP_GLOBAL_ID = "allin_global_id";
    private static final String SP_DEVICE_ID = "allin_device_id";

    private static SharedPreferences preferences() {
        return GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The saved value, or "" when none was saved. */
    public static String getSPValue(String key) {
        return preferences().getString(key, "");
    }

    public static void saveSPValue(String key, String value) {
        // apply writes to disk in the background but updates the in-memory value at once, so an
        // immediate getSPValue already sees it.
        preferences().edit().putString(key, value).apply();
    }

    public static String getAppId() {
        return CommonConfig.getInstance().getAppId();
    }

    public static String getChannel() {
        return GlobalData.getProperties().getProperty(KEY_CHANNEL, "");
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        // A missing package or versionName gives "" rather than null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The device's Android id; a device without one gets an id made once and saved, so it stays
     * the same on later starts.
     */
    public static String getDeviceId() {
        String androidId = Settings.Secure.getString(GlobalData.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // The fallback id is ANDROID_ followed by the 32 hex digits of a random UUID with its
        // dashes removed.
        return savedId(SP_DEVICE_ID, "ANDROID_");
    }

    /** This installation's id: made once and saved. */
    public static String getGlobalId() {
        return savedId(SP_GLOBAL_ID, "");
    }

    /**
     * synchronized so two threads asking for the same missing id cannot each create and save a
     * different one; the second caller reads the first one's value.
     */
    private static synchronized String savedId(String key, String prefix) {
        String id = getSPValue(key);
        if (TextUtils.isEmpty(id)) {
            id = prefix + UUID.randomUUID().toString().replace("-", "");
            saveSPValue(key, id);
        }
        return id;
    }

    private static PackageInfo packageInfo() {
        Context context = GlobalData.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Flog.e(TAG, e.getMessage());
            // A failed package lookup gives null, which the version getters turn into "" or 0.
            return null;
        }
    }
}
