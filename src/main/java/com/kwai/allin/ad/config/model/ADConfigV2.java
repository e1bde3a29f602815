/*
 * Holds the ad configuration from a server reply: the no-network and play-order strategies, a
 * local video limit, per-channel settings, and per-channel switches for clearing expired cached
 * ads. The JSON constructor fills it only when "result" is 1; otherwise the defaults stay.
 * getChannelConfigV2 turns the channel list into a map keyed by the channel string from
 * ADConstant.parseChannel. isClearExpCacheAD answers lookups against the switch map that
 * parseADCacheSwitch fills.
 */
package com.kwai.allin.ad.config.model;

import android.text.TextUtils;

import com.kwai.allin.ad.ADConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ADConfigV2 {

    public static final int AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST = 1;
    public static final int AD_SHOW_STRATEGY_PLAY_ORDER = 2;

    public static final int NO_INTERNET_STRATEGY_PLAY_PRE_LOAD_AD = 2;
    public static final int NO_INTERNET_STRATEGY_PLAY_LOCAL = 1;

    public static final int DEFAULT_LOCAL_VIDEO_LIMIT = 10;

    /**
     * 1:播放本地 2:预加载广告
     */
    private int noInternetStrategy = NO_INTERNET_STRATEGY_PLAY_LOCAL;

    /**
     * Maximum count of local videos; stays 10 unless the reply gives a nonzero value.
     */
    private int localVideoLimit = DEFAULT_LOCAL_VIDEO_LIMIT;

    /**
     * 1:总是先播放第一个 2:按顺序播放
     */
    private int aDShowStrategy = AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST;

    private boolean disableCustomUI = false;

    private List<ChannelConfigV2> channelConfigV2s = new ArrayList<>();

    /**
     * Channel ID mapped to whether expired cached ads are cleared; filled only by
     * parseADCacheSwitch.
     */
    private Map<Integer, Boolean> expCacheADSwitch = new HashMap<>();

    public ADConfigV2() {
    }

    /**
     * optInt yields 0 for a missing or non-numeric key, so 0 counts as absent: for
     * {"result":1,"local_video_limit":0} the limit stays 10. A reply with any other "result"
     * leaves every field at its default and the channel list empty.
     */
    public ADConfigV2(JSONObject data) {
        if (data != null && data.optInt("result") == 1) {
            if (data.optInt("no_internet_strategy") != 0) {
                noInternetStrategy = data.optInt("no_internet_strategy");
            }
            if (data.optInt("local_video_limit") != 0) {
                localVideoLimit = data.optInt("local_video_limit");
            }
            if (data.optInt("show_strategy") != 0) {
                aDShowStrategy = data.optInt("show_strategy");
            }

            parseADCacheSwitch(data);

            channelConfigV2s = ChannelConfigV2.getChannelConfigs(data);
        }
    }

    /**
     * Reads "sdk_clear_exp_cache" as channel-ID keys mapped to booleans, e.g. {"3":true} stores 3
     * -> true; a non-boolean value stores false.
     */
    private void parseADCacheSwitch(JSONObject data) {
        try {
            JSONObject sdkClearExpCache = data.optJSONObject("sdk_clear_exp_cache");
            if (sdkClearExpCache != null) {
                Iterator<String> expCacheIt = sdkClearExpCache.keys();
                if (expCacheIt != null) {
                    while (expCacheIt.hasNext()) {
                        String key = expCacheIt.next();
                        boolean ret = sdkClearExpCache.optBoolean(key, false);
                        // A non-numeric key throws here and the catch below ends the loop, so
                        // entries read before it stay and later ones are dropped.
                        expCacheADSwitch.put(Integer.parseInt(key), ret);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getADShowStrategy() {
        return aDShowStrategy;
    }

    /**
     * Returns null, not an empty map, when there are no channels; if two configs map to the same
     * channel string, the later one in the list wins.
     */
    public Map<String, ChannelConfigV2> getChannelConfigV2() {
        Map<String, ChannelConfigV2> channelConfigMap = null;
        if (channelConfigV2s != null && channelConfigV2s.size() > 0) {
            channelConfigMap = new HashMap<>(channelConfigV2s.size());
            for (ChannelConfigV2 configV2 : channelConfigV2s) {
                channelConfigMap.put(ADConstant.parseChannel(configV2.getChannelId()), configV2);
            }
        }
        return channelConfigMap;
    }

    public List<ChannelConfigV2> getChannelConfigV2s() {
        return channelConfigV2s;
    }

    public int getLocalVideoLimit() {
        return localVideoLimit;
    }

    public int getNoInternetStrategy() {
        return noInternetStrategy;
    }

    /**
     * True when at least one channel carries a non-empty app ID.
     */
    public boolean hasSetAppID() {
        boolean hasSet = false;
        if (channelConfigV2s != null && channelConfigV2s.size() > 0) {
            for (ChannelConfigV2 configV2 : channelConfigV2s) {
                String appId = configV2.getAppId();
                if (!TextUtils.isEmpty(appId)) {
                    hasSet = true;
                }
            }
        }
        return hasSet;
    }

    /**
     * 是否清理缓存数据
     *
     * @param channelId 渠道ID，参照ADConstant
     * @return true:清理过期缓存数据，false:不清理过期缓存数据
     */
    public boolean isClearExpCacheAD(int channelId) {
        // A channel absent from the switch map counts as false, so nothing is cleared unless the
        // reply asked for it.
        Boolean result = expCacheADSwitch.get(channelId);
        return result == null ? false : result;
    }

    public void setADShowStrategy(int aDShowStrategy) {
        this.aDShowStrategy = aDShowStrategy;
    }

    public void setChannelConfigV2s(List<ChannelConfigV2> channelConfigV2s) {
        this.channelConfigV2s = channelConfigV2s;
    }

    public void setLocalVideoLimit(int localVideoLimit) {
        this.localVideoLimit = localVideoLimit;
    }

    public void setNoInternetStrategy(int noInternetStrategy) {
        this.noInternetStrategy = noInternetStrategy;
    }

}
