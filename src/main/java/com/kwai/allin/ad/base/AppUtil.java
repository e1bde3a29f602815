/*
 * Static helpers for one private SharedPreferences file and for app and device details. All get
 * and save methods use the same file name, so a value written by saveSP or saveSPApply under a key
 * is read back by getSP, getSPValue or getSPValueAsLong under that key. Missing string keys read
 * as "" and missing numeric keys as 0. The package name and version are cached in static fields
 * after they are first read.
 */
package com.kwai.allin.ad.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * sp保存，基础数据获取等.
 */
public class AppUtil {

    /**
     * Format pattern filled with String.format; for example a value of "x" gives the key
     * "KEY_LOCAL_AD_x".
     */
    public static final String KEY_LOCAL_AD = "KEY_LOCAL_AD_%s";

	public static final String KEY_ACTIVE_TIME="KEY_ACTIVE_TIME";
    /**
     * 缓存的频道配置
     */
    public static final String KEY_CHANNEL_CONFIG = "KEY_CHANNEL_CONFIG";

    /**
     * Same format style: "x" gives "KEY_AD_DRIFT_x".
     */
    public static final String KEY_AD_DRIFT = "KEY_AD_DRIFT_%s";
    /**
     * SharedPreferences文件名
     */
    private static final String KEY_SP_ALL_AD = "KEY_SP_ALL_AD";

    /**
     * Cached after the first call with a non-null context; it stays null until then.
     */
    private static String packageName;
    /**
     * Index 0 holds versionName and index 1 holds versionCode as a string. The same array object
     * is returned on every call.
     */
    private static String version[] = new String[2];


    /**
     * Matches exactly 16 hexadecimal characters, in either case.
     */
    private static final Pattern ANDROID_ID_PATTERN = Pattern.compile("^[0-9a-fA-F]{16}$");
    private final static String SOFT_DID_FORMAT = "ANDROID_%1$s_%2$s";


    /**
     * 获取唯一ID
     *
     * @param context Context上下文
     * @return String ANDROID_[ANDROID_ID]，ANDROID_ID不合法时为null
     */
    public static String getAndroidIdAsDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isLegalAndroidId(androidId, true)) {
            // A valid id is prefixed, so an id of 16 hex characters becomes "ANDROID_" followed by
            // those 16 characters.
            return String.format("ANDROID_%s", androidId);
        }
        return null;
    }

    public static int getAppIconRes(Context context) {
        return context.getApplicationContext().getApplicationInfo().icon;
    }

    public static int getAppLabelRes(Context context) {
        return context.getApplicationContext().getApplicationInfo().labelRes;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getErrorMsgAsJSON(int error, String desc) {

        // Joins the two values with an underscore: (3, "timeout") gives "3_timeout".
        return error + "_" + desc;
    }

    public static String getPackageName(Context context) {

        // With a null context and nothing cached, this returns null.
        if (TextUtils.isEmpty(packageName) && context != null) {
            packageName = context.getPackageName();
        }

        return packageName;
    }


    public static String[] getPackageVersion(Context context) {

        // The version is read again while either entry is empty. After a failed read the error is
        // logged and the array is returned with whatever it already held, which is nulls the first
        // time.
        if ((TextUtils.isEmpty(version[0]) || TextUtils
                .isEmpty(version[1])) && context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                version[0] = packageInfo.versionName;
                version[1] = packageInfo.versionCode + "";
            } catch (Exception e) {
                Log.e("DataUtil", e.getMessage());
            }
        }

        return version;
    }

    /**
     * Returns "" both for a null context and for a missing key, so callers test the result with
     * TextUtils.isEmpty.
     */
    public static String getSP(Context context, final String key) {
        if (context == null) {
            return "";
        }

        return context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public static int getSPValue(Context context, final String key) {
        return context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    public static long getSPValueAsLong(Context context, final String key) {
        return context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE)
                .getLong(key, 0);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        // NameNotFoundException is swallowed, so a missing package gives false.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    private static boolean isLegalAndroidId(String androidId, boolean isUseLowerCase) {
        if (isUseLowerCase) {
            return !TextUtils.isEmpty(androidId) && ANDROID_ID_PATTERN.matcher(androidId).find();
        } else {
            return !TextUtils.isEmpty(androidId) && ANDROID_ID_PATTERN.matcher(androidId).find();
        }
    }

    /**
     * 启动应用.
     */
    public static void launchApp(Context context, String packageName) {

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {

            return;
        }

        // Does nothing when the package has no launch intent.
        Intent launcher = packageManager.getLaunchIntentForPackage(packageName);
        if (launcher != null) {

            context.startActivity(launcher);

        }
    }

    public static boolean saveSP(Context context, final String key, final String value) {

        if (context != null) {

            // commit() writes synchronously and returns whether the write succeeded; a null
            // context gives false.
            return context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE)
                    .edit().putString(key, value).commit();
        }

        return false;
    }

    public static void saveSPApply(Context context, final String key, final int val) {


        // apply() writes asynchronously and reports no result, unlike saveSP.
        context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE)
                .edit().putInt(key, val).apply();

    }

    public static void saveSPApply(Context context, final String key, final long value) {

        context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE)
                .edit().putLong(key, value).apply();

    }

    public static void saveSPApply(Context context, final String key, final String value) {

        context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();

    }

}
