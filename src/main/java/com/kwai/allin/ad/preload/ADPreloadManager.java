/*
 * Coordinates ad preloading for all ad types through static methods. The static block registers
 * seven preload-manager singletons keyed by their own ad type, and most methods look up the
 * manager for a type and forward to it. onInitSuccess stores the position-to-type map and calls
 * startPreload. On a worker thread, startPreload reads the channel config, turns each position's
 * slot list into channel names and Param objects, and hands them to that type's manager. Event and
 * listener methods post their work to the main handler, and the listener list is only read and
 * written there.
 */
package com.kwai.allin.ad.preload;

import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelConfigV2;
import com.kwai.allin.ad.config.model.ChannelSlotIdConfigV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ADPreloadManager {

    /**
     * 各版位预拉取manager
     */
    private static Map<Integer, BaseADPreloadManager> sPreloadMap = new HashMap<Integer, BaseADPreloadManager>();
    /**
     * 广告位和广告类型
     */
    private static Map<String, Integer> sPositionTypes = new HashMap<>();
    /**
     * Registered preload listeners. They are added and iterated only inside runnables posted to
     * the main handler, which keeps every access on one thread.
     */
    private static List<IPreloadListener> sPreloadListener = new ArrayList<>(2);

    static {
        // Each manager is keyed by its own getADType, so the int type passed to the lookups below
        // must match those values. An unregistered type falls back to 0, null, an empty list, or
        // no action.
        sPreloadMap.put(RewardVideoADPreloadManager.getInstance().getADType(), RewardVideoADPreloadManager.getInstance());
        sPreloadMap.put(VideoADPreloadManager.getInstance().getADType(),
                VideoADPreloadManager.getInstance());
        sPreloadMap.put(InteractionADPreloadManager.getInstance().getADType(),
                InteractionADPreloadManager.getInstance());
        sPreloadMap.put(BannerADPreloadManager.getInstance().getADType(),
                BannerADPreloadManager.getInstance());
        sPreloadMap.put(SplashADPreloadManager.getInstance().getADType(),
                SplashADPreloadManager.getInstance());
        sPreloadMap.put(FeedADPreloadManager.getInstance().getADType(),
                FeedADPreloadManager.getInstance());
        sPreloadMap.put(DrawADPreloadManager.getInstance().getADType(),
                DrawADPreloadManager.getInstance());
    }

    /**
     * Registration is posted rather than done in place so that the list changes on the same thread
     * that iterates it in onADLoadFail and onADLoadSuccess. A null listener, or one already in the
     * list, is ignored.
     */
    public static void addPreloadListener(final IPreloadListener listener) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !sPreloadListener.contains(listener)) {
                    sPreloadListener.add(listener);
                }
            }
        });
    }

    /**
     * Returns 0 when no manager is registered for the type.
     */
    public static int getCacheSuccessVideoSize(int type) {
        BaseADPreloadManager baseADPreloadManager = sPreloadMap.get(type);
        if (baseADPreloadManager != null) {
            return baseADPreloadManager.getCacheSuccessVideoSize();
        }
        return 0;
    }

    public static int getCacheVideoSize(int type) {
        BaseADPreloadManager baseADPreloadManager = sPreloadMap.get(type);
        if (baseADPreloadManager != null) {
            return baseADPreloadManager.getCacheVideoSize();
        }
        return 0;

    }

    /**
     * Returns a copy taken under the class lock. startPreload therefore iterates a map that
     * updatePositionType, which locks the same monitor, cannot clear halfway through.
     */
    private synchronized static Map<String, Integer> getPositionTypes() {
        return new ConcurrentHashMap<>(sPositionTypes);
    }

    /**
     * 优先预加载的渠道
     */
    public static List<String> getPreChannelOrder(int type) {
        // Unlike getSuccessCachedADs, an unknown type yields null here, so callers must check for
        // null.
        BaseADPreloadManager baseADPreloadManager = sPreloadMap.get(type);
        if (baseADPreloadManager != null) {
            return baseADPreloadManager.getPreChannelOrder();
        }
        return null;
    }

    /**
     * 获取预加载的渠道
     */
    private static List<String> getPreloadChannel(List<ChannelSlotIdConfigV2> channelSlotIdConfigs) {
        // Null or empty input gives null, which startPreload passes straight to initPreload.
        if (channelSlotIdConfigs == null || channelSlotIdConfigs.size() <= 0) {
            return null;
        }
        List<String> preloadChannels = new ArrayList<>();
        // The HashSet removes duplicate channels, so the returned order is hash order, not config
        // order. For example, slots for channels A, B, A give a two-element list.
        Set<String> channels = new HashSet<>();
        for (ChannelSlotIdConfigV2 cs : channelSlotIdConfigs) {
            // Entries whose id parses to an empty channel are dropped.
            String channel = ADConstant.parseChannel(cs.getChannelId());
            if (!TextUtils.isEmpty(channel)) {
                channels.add(channel);
            }
        }
        preloadChannels.addAll(channels);
        return preloadChannels;
    }

    /**
     * 获取预拉取的配置信息
     */
    private static List<Param> getPreloadParam(int type, List<ChannelSlotIdConfigV2> configs, ADConfigV2 channelConfig) {
        // Returns null when there is no channel config or no slot list.
        if (channelConfig == null || configs == null || configs.size() <= 0) {
            return null;
        }
        // One Param is made per slot entry, in config order, and duplicate channels are kept,
        // unlike in getPreloadChannel.
        List<Param> params = new ArrayList<>();
        for (ChannelSlotIdConfigV2 cs : configs) {
            Param param = new Param();
            param.channel = ADConstant.parseChannel(cs.getChannelId());
            List<ChannelConfigV2> channelConfigs = channelConfig.getChannelConfigV2s();
            if (channelConfigs != null && channelConfigs.size() > 0) {
                for (ChannelConfigV2 c : channelConfigs) {
                    // If several channel configs match the slot's channel id, the last one sets
                    // appId. With no match, appId keeps its default.
                    if (c != null && c.getChannelId() == cs.getChannelId()) {
                        param.appId = c.getAppId();
                    }
                }
            }

            // The type picks which Param field receives the slot id: 0 banner, 1 interaction, 2
            // video, 3 reward video, 4 splash, 5 feed, 6 draw. Any other type leaves every slot
            // field unset but still adds the Param.
            switch (type) {
                case 0:
                    param.setBannerId(cs.getSlotId());
                    break;
                case 1:
                    param.setInteractId(cs.getSlotId());
                    break;
                case 2:
                    param.setVideoId(cs.getSlotId());
                    break;
                case 3:
                    param.setRewardVideoId(cs.getSlotId());
                    break;
                case 4:
                    param.setSplashId(cs.getSlotId());
                    break;
                case 5:
                    param.setFeedId(cs.getSlotId());
                    break;
                case 6:
                    param.setDrawId(cs.getSlotId());
                    break;
                default:
                    break;
            }
            params.add(param);
        }
        return params;
    }

    public static List<IAD> getSuccessCachedADs(int type) {
        BaseADPreloadManager baseADPreloadManager = sPreloadMap.get(type);
        if (baseADPreloadManager != null) {
            return baseADPreloadManager.getSuccessCachedADs();
        }
        // An unknown type returns an immutable empty list, never null.
        return Collections.emptyList();
    }

    public static void onADLoadError(final int type) {
        // Posted, so the manager sees the error on the main thread only after this call has
        // returned.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseADPreloadManager baseADPreloadManager = sPreloadMap.get(type);
                if (baseADPreloadManager != null) {
                    baseADPreloadManager.onADLoadError();
                }
            }
        });
    }

    /**
     * 获取广告失败的时候回调
     */
    public static void onADLoadFail(final int type, final String channel, final String slotId) {
        // Fans the failure out to every listener on the main thread. Note that the listener
        // signature takes the channel first and the type second.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IPreloadListener listener : sPreloadListener) {
                    listener.onLoadFail(channel, type, slotId);
                }
            }
        });
    }

    /**
     * 拉取广告成功之后回调
     */
    public static void onADLoadSuccess(final int type, final String channel, final String slotId, final ADHandler handler) {
        // The handler is passed through unchanged, so listeners receive the loaded ad's handler.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IPreloadListener listener : sPreloadListener) {
                    listener.onLoadSuccess(channel, type, slotId, handler);
                }
            }
        });
    }

    public static void onADShow(final int type) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseADPreloadManager baseADPreloadManager = sPreloadMap.get(type);
                if (baseADPreloadManager != null) {
                    baseADPreloadManager.onADShow();
                }
            }
        });
    }

    public static void onADShowComplete(final int type) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseADPreloadManager baseADPreloadManager = sPreloadMap.get(type);
                if (baseADPreloadManager != null) {
                    baseADPreloadManager.onADShowComplete();
                }
            }
        });
    }

    public static void onForeground() {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Every registered manager is notified, whatever its type.
                for (Map.Entry<Integer, BaseADPreloadManager> entry : sPreloadMap.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        entry.getValue().onForeground();
                    }
                }
            }
        });
    }

    /**
     * 初始化成功之后回调
     */
    public static void onInitSuccess(Map<String, Integer> types) {
        // A null or empty map leaves the previously stored position types in place. startPreload
        // still runs and works with whatever was stored before.
        if (types != null && types.size() > 0) {
            updatePositionType(types);
        }
        startPreload(true);
    }

    public static void onMainActivityOnCreate() {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, BaseADPreloadManager> entry : sPreloadMap.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        // The main-activity event reuses each manager's onInitSuccess hook; there
                        // is no separate callback for it.
                        entry.getValue().onInitSuccess();
                    }
                }
            }
        });
    }

    public static void onNetWorkConnect() {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, BaseADPreloadManager> entry : sPreloadMap.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        entry.getValue().onNetWorkConnect();
                    }
                }
            }
        });
    }

    /**
     * The work runs on ThreadUtil's executor, so the manager calls below happen off the main
     * thread. isFromInit only decides whether each manager's onInitSuccess is triggered at the
     * end.
     */
    public static void startPreload(final boolean isFromInit) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the synchronized snapshot, so a concurrent updatePositionType cannot change
                // this loop. With no registered positions, nothing is preloaded.
                Map<String, Integer> types = getPositionTypes();
                if (types == null || types.size() <= 0) {
                    return;
                }
                // 获取配置：
                ADConfigV2 channelConfig = ADConfigManagerV2.getInstance().getChannelConfig();

                if (channelConfig == null) {
                    Log.d("startPreload", "获取config fail");
                    return;
                }

                for (Map.Entry<String, Integer> cs : types.entrySet()) {
                    String position = cs.getKey();
                    Integer type = cs.getValue();
                    // Empty position names are logged and skipped.
                    if (TextUtils.isEmpty(position)) {
                        Log.d("startPreload", "注册的广告位  为空字符串："
                                + position);
                        continue;
                    }
                    //获取广告位的配置参数
                    ADDriftV2 configV2 = ADConfigManagerV2.getInstance().getADDriftV2(position, ADConstant.AD_SOURCE_PRELOAD);
                    if (configV2 == null) {
                        Log.d("startPreload", "根据广告位获取的广告数据为空："
                                + position);
                        continue;
                    }
                    // getConfigs is keyed by ad type, and the type registered for this position
                    // selects its slot list. For example, a position registered with type 3 reads
                    // getConfigs().get(3) and feeds the manager registered for 3.
                    List<ChannelSlotIdConfigV2> configs = configV2.getConfigs().get(type);
                    if (configs == null || configs.size() <= 0) {
                        Log.d("startPreload",
                                "根据广告位获取的channel 为空");
                        continue;
                    }

                    // A position whose type has no registered manager is skipped without a log.
                    BaseADPreloadManager baseADPreloadManager = sPreloadMap.get(type);
                    if (baseADPreloadManager != null) {
                        List<String> preloadingChannel = getPreloadChannel(configs);
                        Log.v("ADPreloadManager", "获取的渠道数量数量:" + preloadingChannel);
                        // Order used here: initPreload gets the channel list first, then the same
                        // params are added to the manager's pool and stored as the ordered list
                        // for this position, and onInitSuccess comes last, only when called from
                        // init.
                        baseADPreloadManager.initPreload(preloadingChannel);
                        List<Param> params = getPreloadParam(type, configs, channelConfig);
                        baseADPreloadManager.addPreloadParam(params);
                        baseADPreloadManager.setOrderPreloadParam(position, params);
                        if (isFromInit) {
                            baseADPreloadManager.onInitSuccess();
                        }
                    }
                }
            }
        });
    }

    /**
     * Synchronized with getPositionTypes so a snapshot never sees a half-replaced map. The old
     * contents are replaced, not merged.
     */
    private synchronized static void updatePositionType(Map<String, Integer> positionTypes) {
        if (sPositionTypes != null) {
            sPositionTypes.clear();
            sPositionTypes.putAll(positionTypes);
        }
    }
}
