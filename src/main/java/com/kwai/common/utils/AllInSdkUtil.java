/*
 * Static helpers that read app configuration and process facts from Android: asset properties
 * files, manifest meta-data and whether the current process is the app's main one. Each catches
 * its own lookup failure and returns a default (empty properties, "" or a main-process guess)
 * instead of throwing, so callers can use the result directly.
 */
package com.kwai.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

public class AllInSdkUtil {

    private static final String TAG = "AllInSdkUtil";

    /**
     * Reads a properties file from the assets (UTF-8). A missing or unreadable file gives empty
     * properties, never null.
     */
    public static Properties getAssetConfigLines(Context context, String assetFile) {
        Properties properties = new Properties();
        // A null context or empty name returns the empty properties without touching the assets.
        if (context == null || TextUtils.isEmpty(assetFile)) {
            return properties;
        }
        // The stream and the reader are both closed on every exit, including a failed open or
        // load.
        try (InputStream in = context.getAssets().open(assetFile);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (Exception e) {
            Flog.e(TAG, "read asset " + assetFile + " failed: " + e.getMessage());
        }
        return properties;
    }

    /**
     * A meta-data value of the application from the manifest, as text (numbers included); "" when
     * it is absent.
     */
    public static String getMetaDataByKey(String key) {
        Context context = GlobalData.getContext();
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData.get returns the raw value, so an integer or boolean declared in the
            // manifest comes back as its text, e.g. 10 gives "10".
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Flog.e(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * True when this process carries the package's own name. When the process name cannot be
     * found out the process is taken for the main one.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String processName = null;
        // Application.getProcessName exists only from API 28; older devices go straight to the
        // running-process list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        if (TextUtils.isEmpty(processName)) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // Picks this process out of the running list by its pid.
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        }
        // An unknown name counts as main, so a failed lookup still gives true; a secondary process
        // such as "com.app:push" differs from the package "com.app" and gives false.
        return TextUtils.isEmpty(processName) || processName.equals(context.getPackageName());
    }
}
