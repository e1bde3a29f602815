/*
 * Counts reward-video failures per channel in static state shared across the process, and resets a
 * channel's count when a reward video from it is shown; other ad types are ignored. A static flag
 * records whether the exception toast has been shown, and callers set and read it.
 */
package com.kwai.allin.ad.loadstrategy;

import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoCloseWithoutShowExceptionManager {
    private static final String TAG = "RewardVideoCloseWithout";

    public static final int MAX_EXCEPTION_COUNT = 3;
    private static Map<String, Integer> sExceptions = new HashMap<>();
    public static boolean hasShowExceptionToast = false;

    /**
     * Clears only the counts; the toast flag is left as it is.
     */
    public static void cleanAll() {
        sExceptions.clear();
    }

    /**
     * An unknown channel reports 0; the count is logged in both cases.
     */
    public static int getExceptionCount(String channel) {
        int count;
        if (!sExceptions.containsKey(channel)) {
            count = 0;
            Log.v(TAG, "getExceptionCount " + count + " \uff0cchannel:" + channel);
        } else {
            count = sExceptions.get(channel);
            Log.v(TAG, "getExceptionCount " + count + " \uff0cchannel:" + channel);
        }
        return count;
    }

    public static boolean hasShowExceptionToast() {
        return hasShowExceptionToast;
    }

    public static void onException(String channel, int adType) {
        // only reward video (type 3) is tracked
        if (adType == ADConstant.AD_TYPE_REWARD_VIDEO) {
            int count = 0;
            if (sExceptions.containsKey(channel)) {
                count = sExceptions.get(channel);
            }
            // Example: two earlier failures make this one store 3.
            sExceptions.put(channel, ++count);
            Log.v(TAG, "onException " + channel + " " + adType + " count:" + sExceptions.get(channel));
        }
    }

    public static void onShow(String channel, int adType) {
        if (adType == ADConstant.AD_TYPE_REWARD_VIDEO) {
            // Removing the entry makes the next failure start again from 1.
            sExceptions.remove(channel);
            Log.v(TAG, "onShow " + channel + " " + adType);
        }
    }

    public static void setHasShowExceptionToast(boolean hasShowExceptionToast) {
        RewardVideoCloseWithoutShowExceptionManager.hasShowExceptionToast = hasShowExceptionToast;
    }

}
