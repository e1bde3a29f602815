/*
 * Builds key-value maps for ad events and sends each one through Log.report under its ADConstant
 * action. Most events share the fields that adInfo builds. reportResultFromAllinToGame and
 * reportReward are linked through sLastCacheRewardInfo, so a reward can be marked as coming from a
 * cached hand-over with the same seq. cleanLastCacheRewardInfo breaks that link.
 */
package com.kwai.allin.ad;

import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Report events of the ad framework. Every event goes out through base.Log.report.
 */
public class Statistics {

    /**
     * The reward video result last handed to the game from cache. Kept for the reward report of the
     * same request and cleared when the game starts a new request.
     */
    private static Map<String, String> sLastCacheRewardInfo;

    /**
     * Every value passes through String.valueOf, so a null channel, slot, seq, position or scene
     * is sent as the text "null" instead of throwing.
     */
    private static Map<String, String> adInfo(String channel, String slotId, int adType, int callFrom, String seq,
                                              String position, long startTimestamp, String scene) {
        Map<String, String> map = new HashMap<>();
        map.put(ADConstant.AD_KEY_AD_PRODUCT, String.valueOf(channel));
        map.put(ADConstant.AD_KEY_AD_SLOT, String.valueOf(slotId));
        map.put(ADConstant.AD_KEY_AD_TYPE, String.valueOf(adType));
        map.put(ADConstant.AD_KEY_AD_SRC, String.valueOf(callFrom));
        map.put(ADConstant.AD_SEQ, String.valueOf(seq));
        map.put(ADConstant.AD_KEY_ALLIN_POSITION, String.valueOf(position));
        map.put(ADConstant.AD_KEY_AD_SCENE, String.valueOf(scene));
        // Duration is added only when a start time is known. For example, startTimestamp 1000 with
        // the clock at 4500 reports 3500 ms; a value of 0 or less leaves the key out.
        if (startTimestamp > 0) {
            map.put(ADConstant.AD_KEY_DURATION, String.valueOf(System.currentTimeMillis() - startTimestamp));
        }
        return map;
    }

    public static void reportLoadStartFromGameToAllin(String channel, String slotId, int adType, int callFrom, String seq,
                                                      String position, long startTimestamp, String scene) {
        Log.report(ADConstant.AD_ACTION_REPORT_LOAD_START_FROM_GAME_TO_ALLIN,
                adInfo(channel, slotId, adType, callFrom, seq, position, startTimestamp, scene));
    }

    public static void reportResultFromChannelToAllin(String channel, String slotId, int adType, int callFrom, String seq,
                                                      String position, long startTimestamp, String scene) {
        Log.report(ADConstant.AD_ACTION_REPORT_RESULT_FROM_CHANNEL_TO_ALLIN,
                adInfo(channel, slotId, adType, callFrom, seq, position, startTimestamp, scene));
    }

    /**
     * Carries the same fields as reportResultFromChannelToAllin, so the two events differ only by
     * their action.
     */
    public static void reportFailureFromChannelToAllin(String channel, String slotId, int adType, int callFrom, String seq,
                                                       String position, long startTimestamp, String scene) {
        Log.report(ADConstant.AD_ACTION_AD_LOAD_FAILURE_FROM_CHANNEL_TO_ALLIN,
                adInfo(channel, slotId, adType, callFrom, seq, position, startTimestamp, scene));
    }

    /**
     * @param fromCache true when the ad was already cached and no channel request was made
     */
    public static void reportResultFromAllinToGame(String channel, String slotId, int adType, int callFrom, boolean fromCache,
                                                   String seq, String position, long startTimestamp, String scene) {
        Map<String, String> map = adInfo(channel, slotId, adType, callFrom, seq, position, startTimestamp, scene);
        map.put("from_cache", String.valueOf(fromCache));
        // Only a cached reward video is saved. The saved map is a copy, so it stays separate from
        // the map handed to Log.report and keeps this request's seq for reportReward to compare
        // against.
        if (fromCache && adType == ADConstant.AD_TYPE_REWARD_VIDEO) {
            sLastCacheRewardInfo = new HashMap<>(map);
        }
        Log.report(ADConstant.AD_ACTION_REPORT_RESULT_FROM_ALLIN_TO_GAME, map);
    }

    /**
     * A reward earned by playing a reward video through. When the video was handed over from cache
     * in the same request, the report says so.
     */
    public static void reportReward(String channel, String slotId, int callFrom, String seq, String position,
                                    long startTimestamp, String scene) {
        Map<String, String> map = adInfo(channel, slotId, ADConstant.AD_TYPE_REWARD_VIDEO, callFrom, seq, position, startTimestamp, scene);
        // Read once into a local so that the null check and the seq lookup both see the same map,
        // even if cleanLastCacheRewardInfo runs in between.
        Map<String, String> cacheInfo = sLastCacheRewardInfo;
        // Example: a reward video handed over from cache with seq "s1" and then rewarded with seq
        // "s1" reports from_cache true. A reward with seq "s2", or one with nothing saved, reports
        // false.
        boolean fromCache = cacheInfo != null && String.valueOf(seq).equals(cacheInfo.get(ADConstant.AD_SEQ));
        map.put("from_cache", String.valueOf(fromCache));
        Log.report(ADConstant.AD_ACTION_REPORT_REWARD, map);
    }

    public static void cleanLastCacheRewardInfo() {
        // After this, every reward is reported with from_cache false until another cached reward
        // video is handed to the game.
        sLastCacheRewardInfo = null;
    }

    public static void reportGuaranteedADPlayFrequently(String channel, String slotId, int adType, int callFrom, String seq,
                                                        String position, long startTimestamp, String scene) {
        Log.report(ADConstant.AD_ACTION_GUARANTEED_AD_PLAY_FREQUENTLY,
                adInfo(channel, slotId, adType, callFrom, seq, position, startTimestamp, scene));
    }

    /**
     * @param requestTime the time the preload was requested, used as the preload's seq
     */
    public static void reportStartPreload(String channel, String slotId, int adType, int callFrom, String requestTime,
                                          String position, long startTimestamp, String scene) {
        // requestTime fills adInfo's seq argument, so it is sent under the AD_SEQ key.
        Log.report(ADConstant.AD_ACTION_REPORT_START_PRELOAD,
                adInfo(channel, slotId, adType, callFrom, requestTime, position, startTimestamp, scene));
    }

    /**
     * The game asked to show an ad of a position (the start of a show request).
     */
    public static void reportClickToShowAd(int adType, int callFrom, String seq, String position, String scene) {
        // Has no channel, slot or duration, so this map is built here without adInfo; its other
        // keys match adInfo's.
        Map<String, String> map = new HashMap<>();
        map.put(ADConstant.AD_KEY_AD_TYPE, String.valueOf(adType));
        map.put(ADConstant.AD_KEY_AD_SRC, String.valueOf(callFrom));
        map.put(ADConstant.AD_SEQ, String.valueOf(seq));
        map.put(ADConstant.AD_KEY_ALLIN_POSITION, String.valueOf(position));
        map.put(ADConstant.AD_KEY_AD_SCENE, String.valueOf(scene));
        Log.report(ADConstant.AD_ACTION_REPORT_CLICK_TO_SHOW_AD, map);
    }

    public static void reportGuaranteedVideoGetInfo() {
        // Sent with an empty map, so the action alone makes up the event.
        Log.report(ADConstant.AD_ACTION_GUARANTEED_AD_VIDEO_GET_INFO, new HashMap<String, String>());
    }

    public static void reportGuaranteedVideoGetInfoFailed(int code, String msg) {
        Map<String, String> map = new HashMap<>();
        // Both values pass through String.valueOf, so a null msg is sent as "null".
        map.put(ADConstant.AD_KEY_AD_ERROR_CODE, String.valueOf(code));
        map.put(ADConstant.AD_KEY_AD_ERROR_MSG, String.valueOf(msg));
        Log.report(ADConstant.AD_ACTION_GUARANTEED_AD_VIDEO_GET_INFO_FAILED, map);
    }

    /**
     * The game's default slots were used because the server gave none.
     */
    public static void reportUseGameDefaultConfig(int source) {
        Map<String, String> map = new HashMap<>();
        // source goes under the same AD_SRC key that adInfo uses for callFrom.
        map.put(ADConstant.AD_KEY_AD_SRC, String.valueOf(source));
        Log.report(ADConstant.AD_ACTION_AD_USE_GAME_DEFAULT_CONFIG, map);
    }

    public static void reportNetSpeedInfo(int score, String info) {
        Map<String, String> map = new HashMap<>();
        // These keys are plain strings rather than ADConstant keys, unlike the other events in
        // this class.
        map.put("net_score", String.valueOf(score));
        map.put("net_info", String.valueOf(info));
        Log.report(ADConstant.AD_ACTION_REPORT_RECORD_NET_SPEED_INFO, map);
    }
}
