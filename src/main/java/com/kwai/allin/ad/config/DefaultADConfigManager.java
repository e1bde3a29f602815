/*
 * Singleton holding default ad settings supplied by the game and turning them into the same
 * ADConfigV2 and ADDriftV2 models the server fetch returns. Registering slot ids fills two maps:
 * position to slot ids, and channel to app id. getDefaultADConfigV2 combines the app-id map with
 * the optional DefaultADStrategy, and getDefaultADDriftV2 reads the slot map for one position.
 * Slots must therefore be registered before defaults for a position are requested, and unknown
 * positions give null.
 */
package com.kwai.allin.ad.config;

import android.text.TextUtils;

import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelConfigV2;
import com.kwai.allin.ad.config.model.ChannelSlotIdConfigV2;
import com.kwai.allin.ad.config.model.DefaultADSlotIds;
import com.kwai.allin.ad.config.model.DefaultADStrategy;
import com.kwai.allin.ad.preload.ADPreloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultADConfigManager {
    /**
     * Keyed by position; a later registration for the same position replaces the earlier one.
     */
    Map<String, DefaultADSlotIds> mADSlotIdsMap = new HashMap<>();
    //每个平台对应的appid
    Map<String, String> mAppIdMap = new HashMap<>();

    DefaultADStrategy mDefaultADStrategy;

    //保量广告信息
    List<String> mLocalADName = new ArrayList<>();

    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built instance
     * to other threads.
     */
    private volatile static DefaultADConfigManager sInstance = null;

    private DefaultADConfigManager() {

    }

    public static DefaultADConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (DefaultADConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new DefaultADConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 必须保证position唯一，后面添加的会直接替换之前的配置
     *
     * @param defaultADSlotIds
     */
    public void addDefaultADSlots(DefaultADSlotIds defaultADSlotIds) {
        // Entries with no position or no params are dropped silently. An app id from any position
        // overwrites the one stored for its channel, so the last registration for a channel wins.
        if (defaultADSlotIds != null && !TextUtils.isEmpty(defaultADSlotIds.getPosition())
                && defaultADSlotIds.getParams() != null && defaultADSlotIds.getParams().size() > 0) {
            mADSlotIdsMap.put(defaultADSlotIds.getPosition(), defaultADSlotIds);
            for (Param p : defaultADSlotIds.getParams()) {
                if (!TextUtils.isEmpty(p.getAppId())) {
                    mAppIdMap.put(p.getChannel(), p.getAppId());
                }
            }
        }
    }

    /**
     * Preloading starts even when the list is null or empty.
     */
    public void addDefaultADSlots(List<DefaultADSlotIds> defaultADSlotIds) {
        if (defaultADSlotIds != null && defaultADSlotIds.size() > 0) {
            for (DefaultADSlotIds ids : defaultADSlotIds) {
                addDefaultADSlots(ids);
            }
        }
        //预加载
        ADPreloadManager.startPreload(true);
    }

    public void setDefaultADStrategy(DefaultADStrategy defaultADStrategy) {
        mDefaultADStrategy = defaultADStrategy;
    }


    /**
     * Without a strategy, custom UI stays enabled.
     */
    public boolean disableCustomUI() {
        return mDefaultADStrategy == null ? false : mDefaultADStrategy.isDisableCustomUI();
    }

    /**
     * Builds a fresh config on each call. Strategy fields are copied only if a strategy was set,
     * and one ChannelConfigV2 is added per channel that has an app id, so with no slots registered
     * the channel list is never set.
     */
    public ADConfigV2 getDefaultADConfigV2() {
        ADConfigV2 adConfigV2 = new ADConfigV2();
        if (mDefaultADStrategy != null) {
            adConfigV2.setNoInternetStrategy(mDefaultADStrategy.getNoInternetStrategy());
            adConfigV2.setADShowStrategy(mDefaultADStrategy.getADShowStrategy());
            adConfigV2.setLocalVideoLimit(mDefaultADStrategy.getLocalVideoLimit());
        }
        if (mAppIdMap != null && mAppIdMap.size() > 0) {
            List<ChannelConfigV2> channelConfigV2s = new ArrayList<>();
            for (String key : mAppIdMap.keySet()) {
                ChannelConfigV2 channelConfigV2 = new ChannelConfigV2();
                channelConfigV2.setChannelId(ADConstant.mapToChannelId(key));
                channelConfigV2.setAppId(mAppIdMap.get(key));
                channelConfigV2s.add(channelConfigV2);
            }
            if (channelConfigV2s != null && channelConfigV2s.size() > 0) {
                adConfigV2.setChannelConfigV2s(channelConfigV2s);
            }
        }
        return adConfigV2;
    }

    /**
     * The drift holds a single entry keyed by the position's ad type, listing each param's channel
     * id with its slot id for that type. source is only passed on to the usage report.
     */
    public ADDriftV2 getDefaultADDriftV2(String position, int source) {
        ADDriftV2 adDriftV2 = null;
        boolean getConfigFromDefault = mADSlotIdsMap != null && mADSlotIdsMap.size() > 0 && mADSlotIdsMap.containsKey(position);
        if (getConfigFromDefault) {
            adDriftV2 = new ADDriftV2();
            Map<Integer, List<ChannelSlotIdConfigV2>> mConfigs = new HashMap<>();
            DefaultADSlotIds ids = mADSlotIdsMap.get(position);
            List<ChannelSlotIdConfigV2> channelSlotIdConfigV2s = new ArrayList<>();
            for (Param param : ids.getParams()) {
                channelSlotIdConfigV2s.add(new ChannelSlotIdConfigV2(ADConstant.mapToChannelId(param.getChannel()), param.getSlotId(ids.getAdType())));
            }
            mConfigs.put(ids.getAdType(), channelSlotIdConfigV2s);
            if (mConfigs != null && mConfigs.size() > 0) {
                //上报
                Statistics.reportUseGameDefaultConfig(source);
                adDriftV2.setConfigs(mConfigs);
            } else {
                adDriftV2 = null;
            }
        }
        return adDriftV2;
    }

    /**
     * Returns the stored list itself, not a copy, so callers see and share the list set by
     * setLocalADName, which may be null.
     */
    public List<String> getCustomGuaranteedADConfig() {
        return mLocalADName;
    }

    public void setLocalADName(List<String> localADName) {
        this.mLocalADName = localADName;
    }

}
