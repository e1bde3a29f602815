/*
 * Chooses, loads and shows ads for a named placement key, with fallbacks for when there is no
 * network, no usable config or repeated early closes. The entry point showAD checks exposure
 * limits on the caller's thread, then resolves a channel and slot ID on a background task and
 * hands a cell to loadADByIAD, which posts the actual SDK load to the main handler. Slot choice is
 * either "always first" or round-robin; the round-robin reads and writes lastSelectedSlotId, a
 * per-ad-type memory shared across calls on this singleton. Reward and video ads fall back to the
 * "guaranteed" local channel or the default ad, and results reach callers through
 * ADPositionListenerProxy callbacks carrying ADCode error codes.
 */
package com.kwai.allin.ad.newapi;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.NetworkUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelConfigV2;
import com.kwai.allin.ad.config.model.ChannelSlotIdConfigV2;
import com.kwai.allin.ad.loadstrategy.IADSelectStrategy;
import com.kwai.allin.ad.loadstrategy.RewardVideoCloseWithoutShowExceptionManager;
import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.allin.ad.view.TipDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADApiV2 {

    private static final String TAG = "ADApiV2";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ADApiV2 sInstance = null;
    /**
     * Process ID as a decimal string, filled lazily by getPid and then reused.
     */
    private String pid;
    /**
     * Delay in milliseconds before the proxy's timeout runnable fires when the chosen slot has no
     * cached ad yet.
     */
    public static final long API_RESPONSE_TIME_OUT = 5000L;
    /**
     * Maps ad type to the slot ID picked on the last successful selection; getNextSlotId starts
     * its rotation just after this ID.
     */
    private Map<Integer, String> lastSelectedSlotId = new HashMap<>();

    private ADApiV2() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from creating two instances.
     */
    public static ADApiV2 getInstance() {
        if (sInstance == null) {
            synchronized (ADApiV2.class) {
                if (sInstance == null) {
                    sInstance = new ADApiV2();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only primes the cached process ID.
     */
    public void init() {
        getPid();
    }

    /**
     * Same as the three-argument form with an empty scene string.
     */
    public void showAD(String key, final OnADSceneListener listener) {
        showAD(key, "", listener);
    }

    /**
     * Key resolves to an ad type; the limit checks run synchronously and report failure straight
     * to the raw listener, while everything after the loading view goes through the proxy on a
     * background task.
     */
    public void showAD(String key, String from, final OnADSceneListener listener) {
        // Drops cached reward info from the previous show before a new attempt starts.
        Statistics.cleanLastCacheRewardInfo();
        final int adType = ADConfigManagerV2.getInstance().getADType(key);
        // -1 means the key maps to no configured ad type, so the call fails with -200006 before
        // any proxy or loading view exists.
        if (adType == -1) {
            if(listener != null) {
                listener.onAdDidLoad(-1, 0, "", "", -200006, ADCode.code2msg(-200006), null);
            }
            return ;
        }

        if(listener != null) {
            listener.setScene(from);
        }

        // Exposure count limit and minimum interval are checked in that order; a type over both
        // gets -200009, not -200010.
        if(ADExposeLimitManager.getInstance().isReachExposureLimit(adType)) {
            if(listener != null) {
                listener.onAdDidLoad(adType, 0, "", "", -200009, ADCode.code2msg(-200009), null);
            }
            return ;
        }

        if(ADExposeLimitManager.getInstance().isInIntervalRange(adType)) {
            if(listener != null) {
                listener.onAdDidLoad(adType, 0, "", "", -200010, ADCode.code2msg(-200010), null);
            }
            return ;
        }

        // The current time in milliseconds serves as the sequence ID that ties the click report to
        // later events for this attempt.
        final String seq = String.valueOf(System.currentTimeMillis());
        final ADPositionListenerProxy listenerProxy = new ADPositionListenerProxy(listener, 0, true, seq, adType, key);
        listenerProxy.showLoadingView();
        Statistics.reportClickToShowAd(adType, 0, seq, key, from);
        // Config lookups, network checks and slot selection run off the main thread; UI and
        // listener work inside is posted back with runMainThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final ADConfigV2 channelConfig = ADConfigManagerV2.getInstance().getChannelConfig();
                final ADDriftV2 adDriftV2 = ADConfigManagerV2.getInstance().getADDriftV2(key, 0);

                // Offline path: a preloaded cached ad is tried first when the config asks for it,
                // then reward and video types drop to the local guaranteed ad, and any other type
                // fails with 107.
                if (!NetworkUtil.hasNetwork(ADApi.getApi().getContext())) {
                    // 没有网络
                    boolean isGurranteedSucess = false;
                    // 激励视频以及视频有保底策略
                    if (channelConfig != null) {
                        if (channelConfig.getNoInternetStrategy() == ADConfigV2.NO_INTERNET_STRATEGY_PLAY_PRE_LOAD_AD) {
                            isGurranteedSucess = playCacheAD(listenerProxy, adType, adDriftV2);
                            // Returns only when a cached ad was actually dispatched; otherwise the
                            // offline fallback below still runs.
                            if (isGurranteedSucess) return;
                        }
                    }

                    if ((adType == ADConstant.AD_TYPE_REWARD_VIDEO) || (adType == ADConstant.AD_TYPE_VIDEO)) {
                        playLocalAD(listenerProxy, adType, listenerProxy.getPosition(), listenerProxy.getSeq(), listenerProxy.getStartTimestamp(), from);
                    } else {
                        runMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listenerProxy.onAdDidLoad(adType, 0, "",
                                        "", 107, ADCode.code2msg(107), null);
                            }
                        });
                    }

                } else if (channelConfig != null &&
                        channelConfig.getChannelConfigV2s() != null &&
                        channelConfig.hasSetAppID() &&
                        adDriftV2 != null &&
                        adDriftV2.getConfigs() != null &&
                        adDriftV2.getConfigs().size() > 0) {
                    // 激励视频连续N次点关闭立即播放exception处理
                    if (checkIsAlwaysCloseWithShow(adType, channelConfig, adDriftV2)) {
                        if (!RewardVideoCloseWithoutShowExceptionManager.hasShowExceptionToast()) {
                            runMainThread(new Runnable() {
                                public void run() {
                                    if(listenerProxy != null) {
                                        listenerProxy.updateNotNeedSwitchChannel();
                                        listenerProxy.onAdDidLoad(adType, 0, "",
                                                "", -200008, ADCode.code2msg(-200008), null);
                                    }
                                    TipDialog.showSimpleTip(ADApi.getApi().getMainActivity(),
                                            ResourceManager.getString(ADApi.getApi().getMainActivity(),
                                                    "guaranteed_play_tip_title"),
                                            ResourceManager.getString(ADApi.getApi().getMainActivity(),
                                                    "guaranteed_play_tip_context"),
                                            ResourceManager.getString(ADApi.getApi().getMainActivity(),
                                                    "guaranteed_play_tip_ok"), null
                                    );
                                }
                            });
                            // Set on the worker thread right after posting, so a second showAD can
                            // take the local-play branch even before the dialog appears.
                            RewardVideoCloseWithoutShowExceptionManager.setHasShowExceptionToast(true);
                        } else {
                            playLocalADWithoutCheck(listenerProxy, adType, listenerProxy.getPosition(), listenerProxy.getSeq(), listenerProxy.getStartTimestamp(), from);
                        }
                        return;
                    }

                   // pair.first is null only when no configured entry had both a channel
                   // implementation and a non-empty slot ID; then the select strategy is asked for
                   // an ad with a null channel and an empty slot.
                   Pair<IAD, String> pair = getSlotId(adType, channelConfig, adDriftV2);

                    IAD selectAD = (pair.first != null) ? pair.first :
                            IADSelectStrategy.getInstance().getIAD(pair.first, pair.second, adType);

                    if(selectAD == null) {
                        listenerProxy.onAdDidLoad(adType, 0, "",
                                "", -200004, ADCode.code2msg(-200004), null);
                        return;
                    }

                    // When the strategy supplied the ad, its slot ID is looked up in the drift
                    // config for that ad's channel instead of reusing pair.second.
                    String selectSlotId = (pair.first == selectAD) ? pair.second : getSlotIdByAD(selectAD, adType, adDriftV2);

                    if(TextUtils.isEmpty(selectSlotId)) {
                        listenerProxy.onAdDidLoad(adType, 0, "",
                                "", -200003, ADCode.code2msg(-200003), null);
                        return;
                    }
                    // The timeout is armed only for uncached slots, since a cached ad is expected
                    // to come back well within the 5000 ms window.
                    if (!selectAD.hasCacheSuccess(selectSlotId, adType)) {
                        ADApi.getMainHandler().postDelayed(listenerProxy.getTimeoutRun(), API_RESPONSE_TIME_OUT);
                    }
                    loadADByIAD(selectAD, ADControl.createCell(selectSlotId, adType, 0, selectAD.getSDKChannel(), listenerProxy));
                    // Recorded after dispatch so the next round-robin pick starts after this slot,
                    // whether or not the load later succeeds.
                    lastSelectedSlotId.put(adType, selectSlotId);
                    Log.d(TAG, "update lastSelectedSlotId:" + adType + " " + selectSlotId);
                } else {
                    // 广告配置不可用, 激励视频以及视频有保底策略
                    if ((adType == ADConstant.AD_TYPE_REWARD_VIDEO) || (adType == ADConstant.AD_TYPE_VIDEO)) {
                        // Config missing, app ID unset or no drift entries for this key: reward
                        // and video types still get the guaranteed fallback.
                        playLocalAD(listenerProxy, adType, listenerProxy.getPosition(), listenerProxy.getSeq(), listenerProxy.getStartTimestamp(), from);
                    } else {
                        runMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // This failure goes to the raw listener with type -1, not to the
                                // proxy.
                                if (listener != null) {
                                    listener.onAdDidLoad(-1, 0, "",
                                            "", -200005, ADCode.code2msg(-200005), null);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    // 连续N次点关闭立即播放 增加exception检查
    private boolean checkIsAlwaysCloseWithShow(int adType, ADConfigV2 channelConfig, ADDriftV2 driftConfig) {
        // Returns true only for reward videos whose drift config has entries for this type and
        // whose channel's early-close count has reached the local video limit.
        boolean alwaysCloseEarly = false;
        if (adType == ADConstant.AD_TYPE_REWARD_VIDEO
                && channelConfig != null
                && channelConfig.getChannelConfigV2s() != null
                && driftConfig != null
                && driftConfig.getConfigs() != null
                && driftConfig.getConfigs().get(adType) != null
                && driftConfig.getConfigs().get(adType).size() > 0
        ) {
            // Default channel is the first one in the channel config, used as is when the size
            // check below is not above one.
            int channelId = channelConfig.getChannelConfigV2s().get(0).getChannelId();
            if (channelConfig.getChannelConfigV2().size() > 1) {
                // 广告位只配了一个渠道情况下才检查
                List<Integer> channelIdList = new ArrayList<>();
                // Collects the distinct channel IDs configured for this ad type; the count is
                // meaningful only when all entries share one channel.
                for (ChannelSlotIdConfigV2 channelSlotIdConfig : driftConfig.getConfigs().get(adType)) {
                    if (!channelIdList.contains(channelSlotIdConfig.getChannelId())) {
                        channelIdList.add(channelSlotIdConfig.getChannelId());
                    }
                }

                if (channelIdList.size() != 1) {
                    // 广告位算法配置了不同的渠道 无法检查
                    return false;
                }
                channelId = channelIdList.get(0);
            }

            int count = RewardVideoCloseWithoutShowExceptionManager.getExceptionCount(ADConstant.parseChannel(channelId));
            // Example: a local video limit of 3 and 3 recorded exceptions gives 3 >= 3, so the
            // early-close path is taken.
            alwaysCloseEarly = count >= channelConfig.getLocalVideoLimit();
        }
        return alwaysCloseEarly;
    }

    // 按照展示策略返回一个渠道以及slotId
    private Pair<IAD, String> getSlotId(int adType, ADConfigV2 channelConfig, ADDriftV2 driftConfig) {
        // Each early return yields a null IAD with an empty slot, which the callers treat as "ask
        // the select strategy".
        if(channelConfig == null || driftConfig == null) return Pair.create(null, "");
        Map<Integer, List<ChannelSlotIdConfigV2>> configs = driftConfig.getConfigs();
        if (configs == null || configs.size() == 0) return Pair.create(null, "");

        List<ChannelSlotIdConfigV2> slotIdList = configs.get(adType);
        if (slotIdList == null || slotIdList.size() == 0) return Pair.create(null, "");

        // Any strategy value other than always-play-first falls through to round-robin.
        if(channelConfig.getADShowStrategy() == ADConfigV2.AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST) {
            // 取第一个slotId
            return getFirstSlotId(adType, slotIdList);
        } else {
            // 轮播
            return getNextSlotId(adType, slotIdList,
                    getInstance().lastSelectedSlotId.get(adType));
        }
    }

    /**
     * Picks the first entry that is cached and not excluded for exposure errors, else the first
     * usable entry, else a null pair; entries with no channel implementation or an empty slot ID
     * are skipped. Example: [A uncached, B cached] returns B, [A uncached, B uncached] returns A.
     */
    private Pair<IAD, String> getFirstSlotId(int adType, List<ChannelSlotIdConfigV2> slotIdList) {
        if(slotIdList == null) {
            return Pair.create(null, "");
        } else {
            Pair<IAD, String> firstpair = null;
            Pair<IAD, String> correctPair = null;

            for(ChannelSlotIdConfigV2 channelSlotIdConfigV2 : slotIdList) {
                IAD iad = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(channelSlotIdConfigV2.getChannelId()));
                if(iad == null) continue;
                if(TextUtils.isEmpty(channelSlotIdConfigV2.getSlotId())) continue;
                // 按配置选取
                if(firstpair == null) {
                    firstpair = Pair.create(iad, channelSlotIdConfigV2.getSlotId());
                }
                // 缓存成功&不在广告位没有曝光成功排除Id内
                if(correctPair == null && iad.hasCacheSuccess(channelSlotIdConfigV2.getSlotId(), adType)
                        && !(IADSelectStrategy.getInstance().hasSlotIdExposureException(iad.getSDKChannel(), adType, channelSlotIdConfigV2.getSlotId()))) {
                    correctPair = Pair.create(iad, channelSlotIdConfigV2.getSlotId());
                }
            }

            if(correctPair != null) {
                return correctPair;
            }

            if(firstpair != null) {
                return firstpair;
            }
            return Pair.create(null, "");
        }
    }

    /**
     * Round-robin: scans from the entry after lastId to the end, then wraps to the start, taking
     * the first cached, non-excluded slot; with none, it falls back to the entry at the start
     * index.
     */
    private Pair<IAD, String> getNextSlotId(int adType, List<ChannelSlotIdConfigV2> slotIdList, String lastId) {
        if(slotIdList == null) {
            return Pair.create(null, "");
        } else if(TextUtils.isEmpty(lastId)) {
            // 获取第一个
            return getFirstSlotId(adType, slotIdList);
        } else {
            IAD iad;
            int last = -1;

            // find last
            for(int i = 0; i < slotIdList.size(); ++i) {
                // Only the first occurrence of lastId counts when the same slot ID appears more
                // than once.
                if(slotIdList.get(i).getSlotId().equals(lastId) && last == -1) {
                    last = i;
                    break;
                }
            }

            Log.d(TAG, "last position:" + last);

            // find next
            int start = 0;
            // Example: three entries with last = 2 give start = 0, wrapping to the head; a lastId
            // not in the list leaves last = -1 and start = 0.
            if(last >= 0 && last < slotIdList.size()) {
                start = (last + 1) % slotIdList.size();
            }

            int find = -1;
            int i = start;
            for(; i < slotIdList.size(); ++i) {
                ChannelSlotIdConfigV2 channelSlotIdConfigV2 = slotIdList.get(i);
                iad = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(channelSlotIdConfigV2.getChannelId()));
                if(iad == null) continue;
                if(TextUtils.isEmpty(channelSlotIdConfigV2.getSlotId())) continue;
                if(iad.hasCacheSuccess(channelSlotIdConfigV2.getSlotId(), adType)
                        && !IADSelectStrategy.getInstance().hasSlotIdExposureException(iad.getSDKChannel(), adType, channelSlotIdConfigV2.getSlotId())) {
                    find = i;
                    break;
                }
            }

            Log.d(TAG, "find position next :" + find);
            // 找前面
            if(find == -1 && start > 0) {
                for(i = 0; i < start; ++i) {
                    ChannelSlotIdConfigV2 channelSlotIdConfigV2 = slotIdList.get(i);
                    iad = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(channelSlotIdConfigV2.getChannelId()));
                    if(iad == null) continue;
                    if(TextUtils.isEmpty(channelSlotIdConfigV2.getSlotId())) continue;
                    if(iad.hasCacheSuccess(channelSlotIdConfigV2.getSlotId(), adType)
                            && !IADSelectStrategy.getInstance().hasSlotIdExposureException(iad.getSDKChannel(), adType, channelSlotIdConfigV2.getSlotId())) {
                        find = i;
                        break;
                    }
                }
                Log.d(TAG, "find position previous :" + find);
            }
            // With no cached candidate anywhere, the entry at start is used even though its ad
            // will load from the network.
            if (find == -1) {
                find = start;
            }

            ChannelSlotIdConfigV2 channelSlotIdConfigV2 = slotIdList.get(find);
            IAD iadRef = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(channelSlotIdConfigV2.getChannelId()));
            // The fallback entry may lack a channel implementation or slot ID, in which case a
            // null pair is returned.
            if(iadRef != null && !TextUtils.isEmpty(channelSlotIdConfigV2.getSlotId())) {
                return Pair.create(iadRef, channelSlotIdConfigV2.getSlotId());
            }
        }
        return Pair.create(null, "");
    }

    /**
     * @param adType
     * @param driftConfig
     * @return iad对应的adType中配置的slotId
     */
    public String getSlotIdByAD(IAD iad, int adType, ADDriftV2 driftConfig) {
        // Returns the first cached slot ID configured for iad's channel under adType, else the
        // first configured one, else "".
        String slotId = "";
        if (iad != null && driftConfig != null
                && driftConfig.getConfigs() != null) {
            List<ChannelSlotIdConfigV2> slotIdList = driftConfig.getConfigs().get(adType);
            if (slotIdList != null && slotIdList.size() > 0) {
                List<String> slotIds = new ArrayList<>();
                for (ChannelSlotIdConfigV2 configV2 : slotIdList) {
                    // Config stores numeric channel IDs, so the SDK channel name is mapped before
                    // comparing.
                    if (configV2.getChannelId() == ADConstant.mapToChannelId(iad.getSDKChannel())) {
                        slotIds.add(configV2.getSlotId());
                    }
                }

                for (String sId : slotIds) {
                    if (iad.hasCacheSuccess(sId, adType)) {
                        return sId;
                    }
                }

                if (slotIds.size() > 0) {
                    slotId = slotIds.get(0);
                }
            }
        }
        return slotId;
    }

    /**
     * Static so other classes can dispatch a prepared cell; the SDK call is always posted to the
     * main handler.
     */
    public static void loadADByIAD(IAD iad, final ADCell cell) {
        Log.d("xsplash", "loadADByIAD:" + cell.channel);
        if(iad == null || cell == null) {
            return;
        }
        final int type = cell.type;

        final String slotId = cell.slotId;
        // Initialization of pending SDKs is attempted once, and the ad is re-checked because the
        // pending set may not include this channel.
        if (!iad.isInit()) {
            Map<String, Param> params = ADConfigManagerV2.getInstance().getNeedInitADParam();
            if(params != null && params.size() > 0) {
                ADConfigManagerV2.getInstance().initADs(params);
            }
        }
        if (!iad.isInit()) {
            // Still uninitialized after the attempt: fails with -200005, passing the channel name
            // in both the channel and slot position of the callback.
            if(cell.listener != null) {
                cell.listener.onAdDidLoad(cell.type, cell.callFrom, cell.channel,
                        cell.channel, -200005, ADCode.code2msg(-200005), null);
            }
            return;
        }

        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Generic loadAd gets the first try; the per-type loaders run only when it returns
                // false.
                if(!iad.loadAd(cell.slotId, type, cell)) {
                    if (type == ADConstant.AD_TYPE_BANNER) {
                        iad.loadBanner(cell.callFrom, slotId, cell.params, cell.listener);
                    } else if (ADConstant.AD_TYPE_VIDEO == type) {
                        // These casts require the cell's listener to implement the video or reward
                        // listener interface for those ad types.
                        iad.loadVideo(cell.callFrom, slotId, cell.params, (OnADVideoListener) cell.listener);
                    } else if (ADConstant.AD_TYPE_REWARD_VIDEO == type) {
                        iad.loadRewardVideo(cell.callFrom, slotId, cell.params, (OnADRewardListener) cell.listener);
                    } else if (ADConstant.AD_TYPE_INTERACTION == type) {
                        iad.loadInterstitial(cell.callFrom, slotId, cell.params, cell.listener);
                    } else {
                        if(cell.listener != null) {
                            // Unknown ad types fail with code 102.
                            cell.listener.onAdDidLoad(type, cell.callFrom, "",
                                    slotId, 102, "can not fount ad type", null);
                        }
                    }
                }
            }
        });
    }

    /*
        播放缓存广告，不会触发广告请求
     */
    private boolean playCacheAD(final ADPositionListenerProxy listenerProxy, final int adType, final ADDriftV2 adDriftV2) {
        // Returns true only when a ready cached ad was dispatched; a selected but uncached slot
        // returns false so the caller can fall back.
        final ADConfigV2 channelConfig = ADConfigManagerV2.getInstance().getChannelConfig();
        if (channelConfig == null || adDriftV2 == null) {
            return false;
        } else {
            final Map<String, Param> needInitADParam = ADConfigManagerV2.getInstance().getNeedInitADParam();

            if(needInitADParam != null && needInitADParam.size() > 0) {
                // Initialization is posted, so it runs after the selection below rather than
                // before it.
                runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ADConfigManagerV2.getInstance().initADs(needInitADParam);
                    }
                });
            }

            Pair<IAD, String> pair = getSlotId(adType, channelConfig, adDriftV2);

            IAD selectAD = (pair.first != null) ? pair.first :
                    IADSelectStrategy.getInstance().getIAD(pair.first, pair.second, adType);

            if(selectAD == null) {
                return false;
            }

            String selectSlotId = (pair.first == selectAD) ? pair.second : getSlotIdByAD(selectAD, adType, adDriftV2);
            if (TextUtils.isEmpty(selectSlotId)) {
                return false;
            }
            // No request is made for uncached slots, which keeps this path network-free.
            if (selectAD.hasCacheSuccess(selectSlotId, adType)) {
                loadADByIAD(selectAD, ADControl.createCell(selectSlotId, adType, 0, selectAD.getSDKChannel(), listenerProxy));
                lastSelectedSlotId.put(adType, selectSlotId);
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the guaranteed ad as a reward video whatever adType is, skipping the local-play limit
     * that playLocalAD applies.
     */
    private void playLocalADWithoutCheck(final ADPositionListenerProxy listenerProxy, final int adType, final String position, final String seq, final long startTimestamp, final String scence) {
        // Marks the proxy so it does not try switching to another channel for this attempt.
        listenerProxy.updateNotNeedSwitchChannel();
        IAD guaranteedAD = getLocalIAD();
        if(guaranteedAD == null) {
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    // Without a guaranteed channel, the default ad is loaded by type if one
                    // exists; otherwise the call fails with 107.
                    if(ADApi.getApi().getDefault() != null) {
                        ADApi.getApi().loadAdByType("", adType, null, listenerProxy);
                    } else {
                        listenerProxy.onAdDidLoad(adType, 0, "",
                                "", 107, ADCode.code2msg(107), null);
                    }
                }
            });
        } else {
            guaranteedAD.loadRewardVideo(0, "", null, listenerProxy);
        }
    }

    /**
     * Like playLocalADWithoutCheck, but stops with -200007 and a tip dialog once the local ad has
     * already been loaded as many times as the configured local video limit.
     */
    private void playLocalAD(final ADPositionListenerProxy listenerProxy, final int adType, final String position, final String seq, final long startTimestamp, final String scence) {
        listenerProxy.updateNotNeedSwitchChannel();
        IAD guaranteedAD = getLocalIAD();
        if(guaranteedAD == null) {
            if(listenerProxy != null) {
                runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ADApi.getApi().getDefault() != null) {
                            ADApi.getApi().loadAdByType("", adType, null, listenerProxy);
                        } else {
                            listenerProxy.onAdDidLoad(adType, 0, "",
                                    "", 107, ADCode.code2msg(107), null);
                        }
                    }
                });
            }
        } else {
            ADConfigV2 channelConfig = ADConfigManagerV2.getInstance().getChannelConfig();
            // Example: a limit of 2 with 2 earlier local loads gives 2 >= 2, so the user sees the
            // tip instead of another guaranteed ad; with no channel config the limit is not
            // applied.
            if (channelConfig != null && ADConfigManagerV2.getInstance().getHasLoadLocalADTimes() >= channelConfig.getLocalVideoLimit()) {
                Statistics.reportGuaranteedADPlayFrequently("guaranteed", "", adType, 0, seq, position, startTimestamp, scence);
                runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listenerProxy != null) {
                            listenerProxy.onAdDidLoad(adType, 0, "",
                                    "", -200007, ADCode.code2msg(-200007), null);
                        }
                        TipDialog.showSimpleTip(ADApi.getApi().getMainActivity(),
                                ResourceManager.getString(ADApi.getApi().getMainActivity(),
                                        "guaranteed_play_tip_title"),
                                ResourceManager.getString(ADApi.getApi().getMainActivity(),
                                        "guaranteed_play_tip_context"),
                                ResourceManager.getString(ADApi.getApi().getMainActivity(),
                                        "guaranteed_play_tip_ok"), null
                        );
                    }
                });
            } else {
                guaranteedAD.loadRewardVideo(0, "", null, listenerProxy);
            }
        }
    }

    /**
     * The local fallback is the channel registered under the key "guaranteed"; null if none is
     * registered.
     */
    public IAD getLocalIAD() {
        return ADApi.getApi().getAllChannelImpl().get("guaranteed");
    }

    /**
     * Returns the first channel in the preload order for adType, other than currentChannel
     * (compared without case), that has an implementation; null if the order is absent or no such
     * channel exists.
     */
    public IAD getOtherIAD(int adType, String currentChannel) {
        List<String> preChannelOrder = ADPreloadManager.getPreChannelOrder(adType);
        if(preChannelOrder != null) {
            Map<String, IAD> allIAD = ADApi.getApi().getAllChannelImpl();
            for(String channel : preChannelOrder) {
                if(channel.equalsIgnoreCase(currentChannel)) {
                    continue;
                } else {
                    IAD iad = allIAD.get(channel);
                    if(iad != null) {
                        return iad;
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Same filtering as getOtherIAD but returns all matching ads in preload order; an empty list,
     * never null, when nothing qualifies.
     */
    public List<IAD> getAllOtherIAD(int adType, IAD currentIAD) {
        List<String> preChannelOrder = ADPreloadManager.getPreChannelOrder(adType);
        if(preChannelOrder == null) {
            return new ArrayList<>();
        }

        List<IAD> iadList = new ArrayList<>();
        Map<String, IAD> allIAD = ADApi.getApi().getAllChannelImpl();
        if(allIAD != null) {
            for(String channel : preChannelOrder) {
                if(currentIAD != null && channel.equalsIgnoreCase(currentIAD.getSDKChannel())) {
                    continue;
                } else {
                    IAD iad = allIAD.get(channel);
                    if(iad != null) {
                        iadList.add(iad);
                    }
                }
            }
        }
        return iadList;
    }

    /**
     * Always posts, so even on the main thread the runnable runs after the current message rather
     * than inline.
     */
    private void runMainThread(Runnable runnable) {
        ADApi.getMainHandler().post(runnable);
    }

    /**
     * Computed on first use; the result is the current process ID as a string.
     */
    public String getPid() {
        if(TextUtils.isEmpty(pid)) {
            pid = android.os.Process.myPid() + "";
        }
        return pid;
    }

    /**
     * Forwards the foreground event to the preload manager.
     */
    public void onForeground() {
        ADPreloadManager.onForeground();
    }

    /**
     * Any network change, including loss, resets the early-close counters that drive
     * checkIsAlwaysCloseWithShow.
     */
    public void onNetWorkChange() {
        RewardVideoCloseWithoutShowExceptionManager.cleanAll();

        // 重新加载无网络下加载失败的广告位数据
        if(ADApi.getApi().getContext() != null) {
            // Failed placements are reloaded only when a network is present, but every channel is
            // told of the change either way.
            if(NetworkUtil.hasNetwork(ADApi.getApi().getContext())) {
                ADConfigManagerV2.getInstance().reLoadFailPosition();
            }

            // 通知所有渠道网络变化
            Collection<IAD> iads = ADApi.getApi().getAllChannelImpl().values();
            if(iads != null && iads.size() > 0) {
                for(IAD iad : iads) {
                    iad.onNetworkConnect();
                }
            }
        }
    }

    /**
     * Returns "" for an empty channel name or a channel with no registered implementation.
     */
    public String getSDKVersion(String channel) {
        if(TextUtils.isEmpty(channel)) return "";
        IAD iad = ADApi.getApi().getAllChannelImpl().get(channel);
        return iad == null ? "" : iad.getSDKVersion();
    }
}
