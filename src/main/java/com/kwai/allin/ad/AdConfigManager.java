package com.kwai.allin.ad;

import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelConfigV2;
import com.kwai.allin.ad.config.model.ChannelSlotIdConfigV2;
import com.kwai.allin.ad.config.model.SetupConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's channel choice (ConfigChannel) and its slot ids per channel and ad type ("drift"),
 * taken from the channel config and the drift config of every registered position. The choice is
 * handed to ADApi, so currentAdImpl and the auto loads follow it.
 */
public class AdConfigManager {

    private static final String TAG = "AdConfigManager";

    private static volatile AdConfigManager sInstance;

    private volatile ConfigChannel mServerConfig;
    /**
     * Keyed by channel + "_" + ad type; the first slot the server lists for that pair.
     */
    private final Map<String, String> mDriftSlotIds = new ConcurrentHashMap<>();

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (AdConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new AdConfigManager();
                }
            }
        }
        return sInstance;
    }

    private static String getKey(String sdkChannel, int adType) {
        return sdkChannel + "_" + adType;
    }

    /**
     * The server's slot id of the channel for the ad type; without one, the given slot id.
     */
    public String getAdDriftSlotId(String sdkChannel, int adType, String slotId) {
        String driftSlotId = TextUtils.isEmpty(sdkChannel) ? null : mDriftSlotIds.get(getKey(sdkChannel, adType));
        return TextUtils.isEmpty(driftSlotId) ? slotId : driftSlotId;
    }

    /**
     * Null until the config has been built once.
     */
    public ConfigChannel getServerConfig() {
        return mServerConfig;
    }

    /**
     * Rebuilds the config on the ad worker thread.
     */
    public void updateConfig() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                updateConfigSync();
            }
        });
    }

    /**
     * Rebuilds the config on this thread; it may ask the server for position configs not loaded
     * yet. Does nothing before setupConfig or without channel config.
     */
    public synchronized void updateConfigSync() {
        SetupConfig setupConfig = ADConfigManagerV2.getInstance().getSetupConfig();
        if (setupConfig == null) {
            Log.d(TAG, "update config: no setup config yet");
            return;
        }
        ADConfigV2 channelConfig = ADConfigManagerV2.getInstance().getChannelConfig();
        if (channelConfig == null || channelConfig.getChannelConfigV2s() == null) {
            Log.d(TAG, "update config: no channel config");
            return;
        }
        ConfigChannel config = new ConfigChannel();
        for (ChannelConfigV2 channelConfigV2 : channelConfig.getChannelConfigV2s()) {
            String channel = ADConstant.parseChannel(channelConfigV2.getChannelId());
            if (!TextUtils.isEmpty(channel) && !config.defaultList.contains(channel)) {
                config.defaultList.add(channel);
            }
        }
        config.defChannel = config.defaultList.isEmpty() ? "" : config.defaultList.get(0);

        Map<String, String> driftSlotIds = new HashMap<>();
        Map<String, Integer> positions = new HashMap<>(setupConfig.getPositions());
        for (String position : positions.keySet()) {
            ADDriftV2 drift = ADConfigManagerV2.getInstance().getADDriftV2(position, ADConstant.AD_SOURCE_AUTO);
            if (drift == null || drift.getConfigs() == null) {
                continue;
            }
            for (Map.Entry<Integer, List<ChannelSlotIdConfigV2>> entry : drift.getConfigs().entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                int adType = entry.getKey();
                for (ChannelSlotIdConfigV2 slot : entry.getValue()) {
                    String channel = ADConstant.parseChannel(slot.getChannelId());
                    if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(slot.getSlotId())) {
                        continue;
                    }
                    String key = getKey(channel, adType);
                    if (!driftSlotIds.containsKey(key)) {
                        driftSlotIds.put(key, slot.getSlotId());
                    }
                    config.putTypeChannel(adType, channel);
                }
            }
        }
        mDriftSlotIds.clear();
        mDriftSlotIds.putAll(driftSlotIds);
        mServerConfig = config;
        ADApi.getApi().setConfig(config);
        Log.d(TAG, "update config:" + config + " drift:" + driftSlotIds);
    }
}
