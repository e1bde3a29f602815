/*
 * Holds process-wide ad configuration: the setup config passed to onSetup, a merged channel
 * config, per-position drift results and local ad configs, each fetched through
 * ConfigHttpRequestManager and cached on this singleton. onSetup stores the setup and starts a
 * background task that loads channel and local configs, then starts preloading and a config sync.
 * Drift lookups whose server result is missing or unsuccessful are recorded in a fail set, and
 * reLoadFailPosition retries them before restarting preload. When the server gives nothing,
 * channel config and drift fall back to DefaultADConfigManager.
 */
package com.kwai.allin.ad.config;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.AdConfigManager;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelConfigV2;
import com.kwai.allin.ad.config.model.LocalADConfig;
import com.kwai.allin.ad.config.model.SetupConfig;
import com.kwai.allin.ad.preload.ADPreloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ADConfigManagerV2 {
    private static final String TAG = "ADConfigManagerV2";
    /**
     * Null until onSetup runs; every getter that reads it returns a default ("", -1, false or the
     * Android ID) while it is null.
     */
    private SetupConfig mSetupConfig;
    private ADConfigV2 mADConfigV2;
    /**
     * Cache of drift results keyed by position, with "" used for a null or empty position; it also
     * keeps unsuccessful server results.
     */
    private Map<String, ADDriftV2> mPositionADDriftV2s = new HashMap<>();
    private List<LocalADConfig> mLocalADConfigs = new ArrayList<>();
    /**
     * Set after the first server attempt whether or not it returned anything, so the channel
     * config is requested from the server at most once.
     */
    private boolean mHasLoadAdConfig = false;
    private boolean mHasLoadLocalADConfig = false;
    private int mHasLoadLocalADTimes = 0;
    /**
     * Positions whose drift lookup failed; reLoadFailPosition removes each one once a retry
     * succeeds.
     */
    private Set<String> mPositionFailSet = new HashSet<>();
    private static volatile ADConfigManagerV2 sInstance;

    private ADConfigManagerV2() {
        mADConfigV2 = null;
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static ADConfigManagerV2 getInstance() {
        if (sInstance == null) {
            synchronized (ADConfigManagerV2.class) {
                if (sInstance == null) {
                    sInstance = new ADConfigManagerV2();
                }
            }
        }
        return sInstance;
    }

    /**
     * Copies paramMap so removing the repeated channels leaves the caller's map unchanged, and
     * skips any entry with an empty appId. Example: {A: appId "1", B: appId ""} with repeats [A]
     * gives an empty list.
     */
    private List<ChannelConfigV2> mapToChannelConfig(Map<String, Param> paramMap, List<String> listRepeatChannel) {
        List<ChannelConfigV2> channelConfigV2s = new ArrayList<>();
        Map<String, Param> mapTemp = new HashMap<>(paramMap);
        if (listRepeatChannel != null && listRepeatChannel.size() > 0) {
            for (String channel : listRepeatChannel) {
                mapTemp.remove(channel);
            }
        }
        for (Map.Entry<String, Param> entry : mapTemp.entrySet()) {
            String channel = entry.getKey();
            Param param = entry.getValue();
            if (TextUtils.isEmpty(param.getAppId())) {
                continue;
            }
            ChannelConfigV2 channelConfig = new ChannelConfigV2();
            channelConfig.setChannelId(ADConstant.mapToChannelId(channel));
            channelConfig.setAppId(param.getAppId());
            channelConfigV2s.add(channelConfig);
        }
        return channelConfigV2s;
    }

    /**
     * A cached result is returned before any network call, even an unsuccessful one, until
     * reLoadFailPosition replaces it. The default drift gets the original position argument, not
     * the "" substitute.
     */
    public ADDriftV2 getADDriftV2(String position, int source) {
        String pos = "";
        if (!TextUtils.isEmpty(position)) {
            pos = position;
        }
        ADDriftV2 adDriftV2 = null;
        if (mPositionADDriftV2s.get(pos) != null) {
            adDriftV2 = mPositionADDriftV2s.get(pos);
            return adDriftV2;
        }
        // A non-null but unsuccessful result is still cached and returned; only a null result
        // falls through to the default.
        adDriftV2 = ConfigHttpRequestManager.getADDriftFromServer(pos);
        if (adDriftV2 != null) {
            mPositionADDriftV2s.put(pos, adDriftV2);
            if (!adDriftV2.isServerSuccess()) {
                mPositionFailSet.add(pos);
                Log.d(TAG, "ad drift load fail : " + pos);
            }
        } else {
            mPositionFailSet.add(pos);
            Log.d(TAG, "ad drift load fail : " + pos);
            adDriftV2 = DefaultADConfigManager.getInstance().getDefaultADDriftV2(position, source);
        }
        return adDriftV2;
    }

    /**
     * Returns -1 when there is no setup config or the position is not in the positions map.
     */
    public int getADType(String position) {
        int adType = -1;
        if (mSetupConfig == null) {
            return adType;
        }

        Map<String, Integer> positionMap = mSetupConfig.getPositions();
        if (positionMap != null && positionMap.size() > 0) {
            if (positionMap.get(position) != null) {
                adType = positionMap.get(position);
            }
        }
        return adType;
    }

    public String getAppId() {
        return mSetupConfig != null ? mSetupConfig.getAppId() : "";
    }

    public String getChannel() {
        return mSetupConfig != null ? mSetupConfig.getChannel() : "";
    }

    public ADConfigV2 getChannelConfig() {
        // Server entries with a non-empty appId are written into the map from
        // getChannelConfigV2(), keyed by parsed channel, replacing any entry already stored for
        // that channel. The list is then rebuilt from the map's values, so the order may differ
        // from the server's.
        if (!mHasLoadAdConfig) {
            ADConfigV2 adConfigV2 = ConfigHttpRequestManager.getChannelConfigFromServer();
            if (adConfigV2 != null) {
                if (mADConfigV2 != null && mADConfigV2.getChannelConfigV2s() != null && mADConfigV2.getChannelConfigV2s().size() > 0) {
                    Map<String, ChannelConfigV2> channelConfigV2Map = mADConfigV2.getChannelConfigV2();
                    for (ChannelConfigV2 channelConfigV2 : adConfigV2.getChannelConfigV2s()) {
                        if (!TextUtils.isEmpty(channelConfigV2.getAppId())) {
                            channelConfigV2Map.put(ADConstant.parseChannel(channelConfigV2.getChannelId()), channelConfigV2);
                        }
                    }
                    mADConfigV2.setChannelConfigV2s(new ArrayList<>(channelConfigV2Map.values()));
                } else {
                    mADConfigV2 = adConfigV2;
                }
            }
            mHasLoadAdConfig = true;
        }
        // Falls back to the default config whenever the merged list is null or empty, including
        // when the one server attempt failed.
        return mADConfigV2 != null && mADConfigV2.getChannelConfigV2s() != null && mADConfigV2.getChannelConfigV2s().size() > 0
                ? mADConfigV2 : DefaultADConfigManager.getInstance().getDefaultADConfigV2();
    }

    public String getDeviceId() {
        // Uses the Android ID when no setup config exists or its device id is empty.
        return mSetupConfig != null && !TextUtils.isEmpty(mSetupConfig.getDeviceId()) ? mSetupConfig.getDeviceId() :
                AppUtil.getAndroidIdAsDeviceId(ADApi.getApi().getContext());
    }

    public String getDistributionChannels() {
        return mSetupConfig != null ? mSetupConfig.getDistributionChannels() : "";
    }

    public int getHasLoadLocalADTimes() {
        return mHasLoadLocalADTimes;
    }

    /**
     * Marks the configs as loaded only when the server returns a non-null list, so a null result
     * returns null and the next call tries the server again.
     */
    public List<LocalADConfig> getLocalADConfig() {
        List<LocalADConfig> localADConfigsV2 = null;
        if (mHasLoadLocalADConfig) {
            localADConfigsV2 = mLocalADConfigs;
        } else {
            List<LocalADConfig> localADConfigs = ConfigHttpRequestManager.getLocalADConfigsFromServer();
            if (localADConfigs != null) {
                mHasLoadLocalADConfig = true;
                mLocalADConfigs = localADConfigs;
                localADConfigsV2 = mLocalADConfigs;
            }
        }
        return localADConfigsV2;
    }

    /**
     * Returns null when there is no usable channel config, and an empty map when every channel
     * with a registered implementation is already initialized. Channels without an implementation
     * are left out.
     */
    public Map<String, Param> getNeedInitADParam() {
        ADConfigV2 adConfigV2 = getChannelConfig();
        List<ChannelConfigV2> channelConfigV2s = null;
        if (adConfigV2 == null) {
            return null;
        }
        channelConfigV2s = adConfigV2.getChannelConfigV2s();
        if (channelConfigV2s == null || channelConfigV2s.size() <= 0) {
            return null;
        }
        Map<String, Param> params = new HashMap<>();
        for (ChannelConfigV2 channelConfigV2 : channelConfigV2s) {
            String channel = ADConstant.parseChannel(channelConfigV2.getChannelId());
            IAD ad = ADApi.getApi().getAllChannelImpl().get(channel);
            if (ad != null) {
                if (!ad.isInit()) {
                    Param param = new Param();
                    param.appId = channelConfigV2.getAppId();
                    params.put(channel, param);
                }
            }
        }
        return params;
    }

    /**
     * Reverse lookup: returns the first position whose type equals adType, or "" if none does.
     * Because the map is a HashMap, which position is returned is not fixed when several share a
     * type. Example: {"a": 1} gives "a" for 1 and "" for 2.
     */
    public String getPosition(int adType) {
        String position = "";
        if (mSetupConfig == null || mSetupConfig.getPositions() == null || mSetupConfig.getPositions().size() <= 0) {
            return position;
        }
        for (Map.Entry<String, Integer> entry : mSetupConfig.getPositions().entrySet()) {
            if (adType == entry.getValue()) {
                return entry.getKey();
            }
        }
        return position;
    }

    public SetupConfig getSetupConfig() {
        return mSetupConfig;
    }

    public void increaseHasLoadLocalADTimes() {
        mHasLoadLocalADTimes++;
    }

    /**
     * Channels with no registered implementation are skipped without error.
     */
    public void initADs(Map<String, Param> mapInit) {
        if (mapInit == null || mapInit.size() <= 0) {
            return;
        }
        for (Map.Entry<String, Param> entry : mapInit.entrySet()) {
            String channel = entry.getKey();
            IAD ad = ADApi.getApi().getAllChannelImpl().get(channel);
            if (ad != null) {
                ad.initParam(entry.getValue());
            }
        }
    }

    public boolean isTestEnv() {
        return mSetupConfig != null ? mSetupConfig.isTestEnv() : false;
    }

    /**
     * Existing channel entries take priority: channels already in the config are collected in
     * listRepeat and left out of the added list. Entries with an empty appId are dropped by
     * mapToChannelConfig.
     */
    public void onAddLocalParam(Map<String, Param> mapAdd) {
        if (mapAdd == null || mapAdd.size() <= 0) {
            return;
        }
        if (mADConfigV2 != null && mADConfigV2.getChannelConfigV2s() != null && mADConfigV2.getChannelConfigV2s().size() > 0) {
            List<ChannelConfigV2> channelConfigV2s = mADConfigV2.getChannelConfigV2s();
            List<String> listRepeat = new ArrayList<>();
            for (ChannelConfigV2 channelConfigV2 : channelConfigV2s) {
                String channel = ADConstant.parseChannel(channelConfigV2.getChannelId());
                if (channelConfigV2 != null) {
                    if (mapAdd.containsKey(channel)) {
                        listRepeat.add(channel);
                    }
                }
            }
            // Appends to the list object the config returned, then sets it back on the config.
            channelConfigV2s.addAll(mapToChannelConfig(mapAdd, listRepeat));
            mADConfigV2.setChannelConfigV2s(channelConfigV2s);
        } else {
            List<ChannelConfigV2> channelConfigV2s = mapToChannelConfig(mapAdd, null);
            // Creates a config only when none exists, so an existing config whose list was empty
            // keeps its other fields.
            if (mADConfigV2 == null) {
                mADConfigV2 = new ADConfigV2();
            }
            mADConfigV2.setChannelConfigV2s(channelConfigV2s);
        }

    }

    public void onSetup(SetupConfig config) {
        mSetupConfig = config;
        // Copies the positions before going to the background thread so the task uses the map as
        // it was at setup time. The HashMap copy throws if getPositions() returns null, and config
        // must not be null.
        final Map<String, Integer> mapTemp = new HashMap<>(mSetupConfig.getPositions());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Order matters: channel and local configs are loaded first so the preload started
                // next can see them.
                getChannelConfig();
                getLocalADConfig();
                ADPreloadManager.onInitSuccess(mapTemp);
                AdConfigManager.getInstance().updateConfigSync();
            }
        });

    }

    public void reLoadFailPosition() {
        Log.d(TAG, "reLoadFailPosition......" + mPositionFailSet.size());
        // Uses the iterator so successful positions can be removed from the set while it is being
        // walked.
        Iterator<String> iterator = mPositionFailSet.iterator();
        while (iterator.hasNext()) {
            String position = iterator.next();
            // Empty positions are skipped and therefore stay in the fail set.
            if (!TextUtils.isEmpty(position)) {
                ADDriftV2 adDriftV2 = ConfigHttpRequestManager.getADDriftFromServer(position);
                if (adDriftV2 != null && adDriftV2.isServerSuccess()) {
                    iterator.remove();
                    mPositionADDriftV2s.put(position, adDriftV2);
                    Log.d(TAG, "ad drift re load success : " + position);
                } else {
                    Log.d(TAG, "ad drift re load fail : " + position);
                }
            }
        }
        // Preloading restarts after every retry pass, whether or not any position recovered.
        ADPreloadManager.startPreload(false);
        ADPreloadManager.onNetWorkConnect();
    }
}
