/*
 * Builds analytics events as string maps and hands each to Report.report under an event name, also
 * logging a summary to logcat. Shared static state feeds every event: appMarket becomes
 * PackageChannel and level becomes Level. reportLevelUp changes level, so events reported
 * afterwards carry the new value. reportAction parses a "scene#type#id" string and may emit an
 * AdPath event before its own Actionflow event.
 */
package com.ralvelio.emoshaoye.ks;

import android.util.Log;

import com.kwai.common.internal.report.model.Report;

import java.util.HashMap;

public class ReportUtil {

    /**
     * Starts at 1 and is replaced only by reportLevelUp.
     */
    public static int level = 1;
    /**
     * Sent as an empty PackageChannel until callers assign it.
     */
    public static String appMarket = "";
    /**
     * Read only for Logout. If it is left at 0, Duration becomes the seconds since the epoch.
     */
    public static long startTime = 0;
    private static String TAG = "ReportUtil";

    /**
     * Matching is case-sensitive and exact. For example, "gdt" gives "3", while "GDT", null or any
     * other source gives "0".
     */
    private static String getProduct(String source) {
        String product = "0";
        if ("kwai".equals(source)) {
            product = "1";
        } else if ("bytedance".equals(source)) {
            product = "2";
        } else if ("gdt".equals(source)) {
            product = "3";
        }
        return product;
    }

    public static void reportAction(String scene) {
        // Needs at least three '#'-separated parts and a numeric first part. Otherwise it throws
        // ArrayIndexOutOfBoundsException or NumberFormatException. For example, "12#1#7" gives
        // scene 12 and type "1", emits AdPath step "10" at position "7", and then emits
        // Actionflow.
        String[] param = scene.split("#");
        int sceneId = Integer.parseInt(param[0]);
        // Scene 50 never produces AdPath events but still produces Actionflow.
        if (sceneId != 50 && param[1].equalsIgnoreCase("1")) {
            reportAdPath("10", "", "", param[2], 2);
        }
        if (sceneId != 50 && param[1].equalsIgnoreCase("2")) {
            // Type "2" maps to step "15". Other types emit only Actionflow.
            reportAdPath("15", "", "", param[2], 2);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("PackageChannel", appMarket);
        map.put("Level", level + "");
        map.put("ActionScene", param[0]);
        map.put("ActionType", param[1]);
        map.put("ActionId", param[2]);
        Report.report("Actionflow", map);
        Log.d(TAG, "Actionflow: { scene = " + param[0] + "; type = " + param[1] + "; id = " + param[2] + " }");
    }

    public static void reportAdGain(String slotId, String source, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PackageChannel", appMarket);
        map.put("Level", level + "");
        map.put("AdId", slotId);
        map.put("AdProduct", getProduct(source));
        // AdType, AdSouce and GainID are fixed here; only slot, source and position vary.
        map.put("AdType", "2");
        map.put("AdSouce", "1");
        map.put("Position", type);
        map.put("GainID", "2");
        Report.report("AdGain", map);
        Log.d(TAG, "AdGain：{ adPos = " + type + "; slotId = " + slotId + " }");
    }

    public static void reportAdPath(String step, String slotId, String source, String adPos, int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PackageChannel", appMarket);
        map.put("Level", level + "");
        map.put("AdId", slotId);
        map.put("AdProduct", getProduct(source));
        // The int type is sent as a decimal string, for example 2 becomes "2".
        map.put("AdType", type + "");
        map.put("AdSouce", "1");
        map.put("Position", adPos);
        map.put("AdStep", step);
        Report.report("AdPath", map);
        Log.d(TAG, "AdPath:{ adStep = " + step + "; adPos = " + adPos + "; slotId = " + slotId + " }");
    }

    public static void reportLevelUp(int newLevel) {
        // Updated before the map is built, so this event and all later ones report the new level.
        level = newLevel;
        HashMap<String, String> map = new HashMap<>();
        map.put("PackageChannel", appMarket);
        map.put("Level", level + "");
        Report.report("LevelUp", map);
        Log.d(TAG, "LevelUp: { newLevel = " + level + " }");
    }

    public static void reportLogin(String scene) {
        HashMap<String, String> map =new HashMap<>();
        map.put("PackageChannel", appMarket);
        map.put("Level", level + "");
        // Only "Logout", ignoring case, adds Duration. Any other scene string is still reported as
        // its own event name.
        if (scene.equalsIgnoreCase("Logout")) {
            long duration = System.currentTimeMillis() - startTime;
            // Rounds elapsed seconds up and formats them as a double. For example, 1500 ms gives
            // 1.5, ceil gives 2.0, and "2.0" is sent.
            map.put("Duration", Math.ceil(duration / 1000.0) + "");
        }
        Report.report(scene, map);
        Log.d(TAG, scene + ":" + map);
    }
}
