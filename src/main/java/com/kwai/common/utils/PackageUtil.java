package com.kwai.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Questions about other installed apps.
 */
public class PackageUtil {
    /**
     * Meta-data an app declares to say which level of the open API it serves.
     */
    private static final String META_API_LEVEL = "kwai_open_api_level";

    /**
     * The open API level the installed app declares; 0 when it is not installed or declares none.
     */
    public static int getKwaiAppSupportAPILevel(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return 0;
            }
            // aapt stores a numeric value as an int, a quoted one as a string
            Object level = metaData.get(META_API_LEVEL);
            if (level instanceof Number) {
                return ((Number) level).intValue();
            }
            return level == null ? 0 : Integer.parseInt(level.toString().trim());
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the app is installed and enabled, so it can be started.
     */
    public static boolean validateApp(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
