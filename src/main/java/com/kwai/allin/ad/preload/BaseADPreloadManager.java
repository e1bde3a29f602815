/*
 * Keeps lists of ad slot parameters, grouped by channel and by container, and starts preloading
 * them through ADLoadStrategy and the channel IAD implementations that ADApi reports. Parameters
 * arrive through addPreloadParam (keyed by channel) and setOrderPreloadParam (keyed by container),
 * and both apply their changes on the main handler. preloadAD checks the context, the network and
 * the registered channels, then builds one ADPreloadTask chain per container and starts its head.
 * getNeedPreloadADs and mRetryPreloadRunnable compare the configured slots with what is loading or
 * cached, and re-run preloadAD a limited number of times. Subclasses supply the ad type, which
 * picks the Param id field used as the slot, and react to lifecycle events.
 */
package com.kwai.allin.ad.preload;

import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.NetworkUtil;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.kwai.allin.ad.newapi.ADApiV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseADPreloadManager {

    protected static final String TAG = "BaseADPreloadManager";
    /**
     * Retry cap: mRetryPreloadRunnable re-runs preloadAD only while mTryPreloadTimes is below
     * this, so a lasting shortage gets two extra passes before the runnable only logs.
     */
    private static final int TRY_PRELOAD_AGAIN_TIMES = 2;
    /**
     * Delay in milliseconds (5000) between a checkNeedRetryPreload call and the retry check.
     */
    private static final int CHECK_RETRY_PRELOAD_INTERVAL = 1000 * 5;

    /**
     * Retries spent since the last check that found nothing missing; only such a check resets it
     * to 0.
     */
    private int mTryPreloadTimes = 0;

    /**
     * Channel keys in the order the cache counters and getNeedPreloadADs scan them; seeded by the
     * constructor and replaced wholesale by initPreload.
     */
    protected List<String> mPreChannelOrder = new ArrayList<>();
    /**
     * Slot params grouped by channel key; addPreloadParam fills it and skips duplicate slot ids,
     * and getADParams and hasADParams read it.
     */
    protected Map<String, List<Param>> mCustomPreloadParams = new HashMap<>();
    /**
     * Only getCacheSuccessVideoSize appends here, once per cached slot, so an IAD with two cached
     * slots appears twice.
     */
    protected List<IAD> mSuccessCachedADs = new ArrayList<>();
    //字段加载顺序
    protected Map<String, List<Param>> mOrderPreloadParams = new HashMap<>();

    /**
     * Default scan order, used until initPreload posts a non-empty replacement.
     */
    public BaseADPreloadManager() {
        mPreChannelOrder.add("bytedance");
        mPreChannelOrder.add("gdt");
        mPreChannelOrder.add("kwai");
    }

    /**
     * 按scene进行预加载
     *
     * @param params
     * @param position
     * @param from
     */
    private void preLoadADStrategy(List<Param> params, String position, String from) {
        // A null or empty container list leaves nothing to chain.
        if ((params == null) || params.isEmpty()) {
            log(TAG, "preLoadADStrategy: adType" + getADType() + "params is empty");
            return;
        }
        // index counts only accepted tasks, so it is the task's position in the chain; for example
        // params [A with no channel impl, B, C] give B index 0 and C index 1.
        int index = 0;
        ADPreloadTask firstTask = null;
        ADPreloadTask task = null;
        for (Param param : params) {
            // Params whose channel has no registered implementation are skipped without a log.
            IAD channelObj = getParamAdChannel(param);
            if (channelObj != null) {
                // The slot here is read straight from the Param id field chosen by getADType, not
                // through Param.getSlotId.
                String slotId = getADSlotId(param);
                // Slots the strategy refuses for preload, or with an empty id, are left out of the
                // chain.
                if (!adCanPreloading(channelObj, slotId)) {
                    continue;
                }
                ADPreloadTask adPreloadTask = new ADPreloadTask(channelObj, slotId, from, getADType(), index, position);
                adPreloadTask.setADPreloadManager(this);
                // Appends at the tail: the previous task links to this one, and the first accepted
                // task becomes the head.
                if (task != null) {
                    task.setTaskLink(adPreloadTask);
                } else {
                    firstTask = adPreloadTask;
                }
                task = adPreloadTask;
                index++;
            }
        }
        // Only the head is started here; later tasks are reachable only through setTaskLink.
        if (firstTask != null) {
            firstTask.preloadAD();
        }
    }

    /**
     * Removing before posting keeps one pending check; three calls within 5 s leave a single run,
     * 5 s after the last call.
     */
    protected void checkNeedRetryPreload() {
        ADApi.getMainHandler().removeCallbacks(mRetryPreloadRunnable);
        ADApi.getMainHandler().postDelayed(mRetryPreloadRunnable, CHECK_RETRY_PRELOAD_INTERVAL);
    }

    /**
     * Returns null when the channel is empty or no channel has params, and an empty list when
     * other channels have params but this one has none. Otherwise it returns a new list holding
     * this channel's params, so callers iterate a copy of the list.
     */
    protected List<Param> getADParams(String channel) {
        List<Param> params = null;
        if (!TextUtils.isEmpty(channel) && hasADParams()) {
            params = new ArrayList<>();
            if (!mCustomPreloadParams.isEmpty() && (mCustomPreloadParams.get(channel) != null)) {
                List<Param> channelParams = mCustomPreloadParams.get(channel);
                if (channelParams != null) {
                    for (Param param : channelParams) {
                        params.add(param);
                    }
                }
            }
        }
        return params;
    }

    /**
     * 获取prechannelOrder中各个渠道已缓存成功的广告数量
     */
    public int getCacheSuccessVideoSize() {
        // Counts the configured slots whose channel reports a cached ad of this type, scanning
        // channels in mPreChannelOrder; one channel with s1 cached and s2 not cached adds 1.
        int result = 0;
        try {
            Map<String, IAD> channelImpls = ADApi.getApi().getAllChannelImpl();
            if ((channelImpls != null) && !channelImpls.isEmpty()) {
                // The scan looks up channels in a copy of the map.
                Map<String, IAD> storeChannels = new HashMap<>(channelImpls);
                for (String channel : getPreChannelOrder()) {
                    if (!storeChannels.containsKey(channel) || (storeChannels.get(channel) == null)) {
                        continue;
                    }
                    IAD channelImp = storeChannels.get(channel);
                    List<Param> channelParams = getADParams(channel);
                    if (channelParams == null) {
                        continue;
                    }
                    for (Param param : channelParams) {
                        // Empty slot ids are skipped before the channel is asked.
                        String slotId = getSlotId(param);
                        if (TextUtils.isEmpty(slotId)) {
                            continue;
                        }
                        if (channelImp.hasCacheSuccess(slotId, getADType())) {
                            Log.i("ADPreloadManager", "cached ad :" + channelImp.getSDKChannel());
                            mSuccessCachedADs.add(channelImp);
                            result++;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any throwable ends the scan, and the count reached so far is returned.
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取prechannelOrder中各个渠道的视频广告缓存情况
     */
    public int getCacheVideoSize() {
        // Same scan as getCacheSuccessVideoSize, but a slot counts when it is loading or cached,
        // and nothing is added to mSuccessCachedADs.
        int result = 0;
        try {
            Map<String, IAD> channelImpls = ADApi.getApi().getAllChannelImpl();
            if ((channelImpls != null) && !channelImpls.isEmpty()) {
                Map<String, IAD> storeChannels = new HashMap<>(channelImpls);
                for (String channel : getPreChannelOrder()) {
                    if (!storeChannels.containsKey(channel) || (storeChannels.get(channel) == null)) {
                        continue;
                    }
                    IAD channelImp = storeChannels.get(channel);
                    List<Param> channelParams = getADParams(channel);
                    if (channelParams == null) {
                        continue;
                    }
                    for (Param param : channelParams) {
                        String slotId = getSlotId(param);
                        if (TextUtils.isEmpty(slotId)) {
                            continue;
                        }
                        if (isLoadingOrLoadingSuccess(channelImp, slotId)) {
                            result++;
                        }
                    }
                }
            }

        } catch (Throwable e) {
            // Failures are logged, and the partial count is returned.
            Log.e(TAG, e.getMessage() + "");
        }
        return result;
    }


    /**
     * 需要预加载的广告
     */
    protected List<IAD> getNeedPreloadADs(String from) {
        // Returns the distinct channel implementations that have at least one configured slot the
        // strategy allows to preload and that is neither loading nor cached. Failed preconditions
        // give an empty list, never null.
        if (!hasADParams()) {
            log("preload cancel,params is empty", from);
            return new ArrayList<>();
        }
        if (ADApi.getApi().getAllChannelImpl() == null || ADApi.getApi().getAllChannelImpl().isEmpty()) {
            log("preload cancel, channel impl is empty", from);
            return new ArrayList<>();
        }
        // The loop runs over copies, so changes to mPreChannelOrder or the channel map during the
        // scan do not affect it.
        List<String> channelList = new ArrayList<>(mPreChannelOrder);
        log("渠道列表为:" + channelList, from);
        Map<String, IAD> channelImpls = new HashMap<>(ADApi.getApi().getAllChannelImpl());
        List<IAD> result = new ArrayList<>();
        // A set, so a channel with slots s1 and s2 both missing is returned once; the result
        // follows the set's order, not mPreChannelOrder.
        Set<IAD> needLoadingADs = new HashSet<>();
        for (String channel : channelList) {
            IAD channelObj = channelImpls.get(channel);
            if (channelObj == null) {
                continue;
            }
            List<Param> params = getADParams(channel);
            if (params == null || params.size() <= 0) {
                log(" 渠道 " + channelObj.getSDKChannel() + " 预加失败,无广告id", from);
                continue;
            }
            log("渠道中已经有的参数数量:" + params.size(), from);
            for (Param param : params) {
                String slotId = getSlotId(param);
                if (TextUtils.isEmpty(slotId)) {
                    continue;
                }

                // Slots the strategy won't accept for preload are treated as already in progress
                // and not counted as missing.
                if (!adCanPreloading(channelObj, slotId)) {
                    log("渠道 " + channelObj.getSDKChannel() + " 广告id：" + slotId + " 已经在preload中 ", from);
                    continue;
                }

                if (!isLoadingOrLoadingSuccess(channelObj, slotId)) {
                    //渠道中还没有广告，或者已经失效
                    log("渠道 " + channelObj.getSDKChannel() + " 广告id：" + slotId + " 需要被加载 ", from);
                    needLoadingADs.add(channelObj);
                }
            }
        }
        result.addAll(needLoadingADs);
        return result;
    }


    /**
     * Returns the live map, which preloadAD iterates directly.
     */
    public Map<String, List<Param>> getOrderPreloadParams() {
        return mOrderPreloadParams;
    }

    /**
     * 根据param获取渠道广告类
     *
     * @param param
     */
    public IAD getParamAdChannel(Param param) {
        // Returns null for a null param or an empty channel; otherwise it returns the registered
        // implementation for the param's channel, or null when none is registered.
        IAD result = null;
        if ((param != null) && !TextUtils.isEmpty(param.getChannel())) {
            result = new HashMap<>(ADApi.getApi().getAllChannelImpl()).get(param.getChannel());
        }
        return result;
    }

    /**
     * 获取预加载的渠道顺序
     */
    public List<String> getPreChannelOrder() {
        return mPreChannelOrder;
    }

    public List<IAD> getSuccessCachedADs() {
        return mSuccessCachedADs;
    }

    /**
     * Ad type code: it chooses the Param field in hasContainerParam and getADSlotId, and is passed
     * to Param.getSlotId and ADLoadStrategy.
     */
    public abstract int getADType();

    /**
     * 是否有广告位参数
     */
    protected boolean hasADParams() {
        // True as soon as any channel has params, even when none belong to the channel a caller
        // will ask about.
        if (mCustomPreloadParams.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * 初始化
     *
     * @param channels
     */
    public void initPreload(final List<String> channels) {

        // The new order is applied later on the main handler, so it has not changed when this call
        // returns; a null or empty list keeps the current order.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (channels != null && channels.size() > 0) {
                    mPreChannelOrder.clear();
                    mPreChannelOrder.addAll(channels);
                }
            }
        });

    }

    /**
     * 当前的广告ID是否正在加载或已缓存成功
     *
     * @param iad
     * @param slotId
     */
    public boolean isLoadingOrLoadingSuccess(IAD iad, String slotId) {
        // Checks the strategy's in-flight loads first, then the channel's cache, both for this
        // manager's ad type.
        return ADLoadStrategy.getInstance().isLoadingIAD(iad, slotId, getADType()) || iad.hasCacheSuccess(slotId, getADType());
    }

    protected void loadADByIAD(IAD channel, ADCell cell) {
        ADApiV2.getInstance().loadADByIAD(channel, cell);
    }


    protected void log(String msg, String from) {
        Log.v(TAG, " adType:" + getADType() + " msg " + msg + " from:" + from);
    }

    public abstract void onADLoadError();

    public abstract void onADShow();

    public abstract void onADShowComplete();

    public abstract void onForeground();

    public abstract void onInitSuccess();

    public abstract void onNetWorkConnect();

    /**
     * Stops early without a context, without network, or with no registered channels; otherwise
     * each container in mOrderPreloadParams gets its own independent task chain.
     */
    public void preloadAD(String from) {
        log(" preload start ", from);
        if (ADApi.getApi().getContext() == null) {
            log("preload cancel, context is null ", from);
            return;
        }

        if (!NetworkUtil.hasNetwork(ADApi.getApi().getContext())) {
            log("preload cancel, network is not available", from);
            return;
        }

        if ((ADApi.getApi().getAllChannelImpl() == null) || ADApi.getApi().getAllChannelImpl().isEmpty()) {
            log("preload cancel, channel impl is empty", from);
            return;
        }

        Map<String, List<Param>> orderPreloadParams = getOrderPreloadParams();
        // Containers come from a HashMap, so the order in which their chains start is unspecified.
        for (String position : orderPreloadParams.keySet()) {
            preLoadADStrategy(orderPreloadParams.get(position), position, from);
        }
    }

    /**
     * 检查是否有预加载失败的任务
     */
    protected Runnable mRetryPreloadRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable does not reschedule itself, so each run needs a checkNeedRetryPreload
            // call. While slots stay missing, the first two runs call preloadAD and raise the
            // counter to 1 and then 2. A third run only logs, and a run that finds nothing missing
            // resets the counter to 0.
            List<IAD> needPreloadADs = getNeedPreloadADs("retry preload");
            if (needPreloadADs.size() > 0 && mTryPreloadTimes < TRY_PRELOAD_AGAIN_TIMES) {
                log(" 库存不足,开始preload重试 ", "retry preload");
                preloadAD("retry preload");
                mTryPreloadTimes++;
            } else if ((needPreloadADs == null) || needPreloadADs.size() == 0) {
                mTryPreloadTimes = 0;
                log(" 库存足,不需要preload ", "retry preload");
            } else {
                log(" 库存不足,但是重试次数为: " + mTryPreloadTimes + "  超过2 取消preload", "retry preload");
            }
        }
    };


    /**
     * 按顺序设置加载参数
     * @param container
     * @param list
     */
    public void setOrderPreloadParam(final String container, final List<Param> list) {
        // A null or empty list, or an empty container, is ignored before anything is posted.
        if (list == null || list.size() <= 0 || TextUtils.isEmpty(container)) {
            return;
        }
        // On the main handler, this container's params are replaced; other containers keep theirs.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mOrderPreloadParams.remove(container);
                for (Param param : list) {
                    // Only params with a channel and a slot id for this ad type are kept, in list
                    // order and duplicates included. If none qualify, the container ends up with
                    // no entry at all.
                    if (!TextUtils.isEmpty(param.getChannel()) && !TextUtils.isEmpty(getSlotId(param))) {
                        List<Param> params;
                        if (!mOrderPreloadParams.containsKey(container)) {
                            params = new ArrayList<>();
                        } else {
                            params = mOrderPreloadParams.get(container);
                        }
                        params.add(param);
                        mOrderPreloadParams.put(container, params);
                        log("setOrderPreloadParam 渠道:" + param.getChannel() + " " + getSlotId(param), "");

                    }
                }
            }
        });
    }

    /**
     * 添加预加载广告
     *
     * @param list
     */
    public void addPreloadParam(final List<Param> list) {
        // Adds to the existing per-channel lists on the main handler rather than replacing them; a
        // param whose slot id is already stored for its channel is skipped. For example, two
        // params with the same id on one channel in one list add only the first.
        if (list == null || list.size() <= 0) {
            return;
        }
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Param param : list) {
                    if (!TextUtils.isEmpty(param.getChannel()) && !hasContainerParam(param) && !TextUtils.isEmpty(getSlotId(param))) {
                        List<Param> params;
                        if (!mCustomPreloadParams.containsKey(param.getChannel())) {
                            params = new ArrayList<>();
                        } else {
                            params = mCustomPreloadParams.get(param.getChannel());
                        }
                        params.add(param);
                        mCustomPreloadParams.put(param.getChannel(), params);
                        log("addPreloadParam 渠道:" + param.getChannel() + " " + getSlotId(param), "");

                    }
                }
            }
        });
    }

    /**
     * Compares the incoming param's id field for this ad type with every stored param of the same
     * channel. Banner, reward video, interact and video ids match ignoring case, while feed, draw
     * and splash ids must match exactly. A null incoming id, or a type with no case, never
     * matches.
     */
    private boolean hasContainerParam(Param param) {
        if (param == null) {
            return false;
        }
        if (mCustomPreloadParams.containsKey(param.getChannel())) {
            List<Param> paramList = mCustomPreloadParams.get(param.getChannel());
            if (paramList != null && paramList.size() > 0) {
                for (Param storedParam : paramList) {
                    boolean isSame = false;
                    switch (getADType()) {
                        case 0:
                            if (param.getBannerId() != null && param.getBannerId().equalsIgnoreCase(storedParam.getBannerId())) {
                                isSame = true;
                            }
                            break;
                        case 5:
                            if (param.getFeedId() != null && param.getFeedId().equals(storedParam.getFeedId())) {
                                isSame = true;
                            }
                            break;
                        case 6:
                            if (param.getDrawId() != null && param.getDrawId().equals(storedParam.getDrawId())) {
                                isSame = true;
                            }
                            break;
                        case 4:
                            if (param.getSplashId() != null && param.getSplashId().equals(storedParam.getSplashId())) {
                                isSame = true;
                            }
                            break;
                        case 3:
                            if (param.getRewardVideoId() != null && param.getRewardVideoId().equalsIgnoreCase(storedParam.getRewardVideoId())) {
                                isSame = true;
                            }
                            break;
                        case 1:
                            if (param.getInteractId() != null && param.getInteractId().equalsIgnoreCase(storedParam.getInteractId())) {
                                isSame = true;
                            }
                            break;
                        case 2:
                            if (param.getVideoId() != null && param.getVideoId().equalsIgnoreCase(storedParam.getVideoId())) {
                                isSame = true;
                            }
                            break;
                    }
                    if (isSame) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gives an empty string for a null param, otherwise Param.getSlotId for this type; every path
     * except preLoadADStrategy uses it.
     */
    private String getSlotId(Param param) {
        if (param == null) {
            return "";
        }
        return param.getSlotId(getADType());
    }

    /**
     * Reads the id field by ad type with the same mapping as hasContainerParam. A type with no
     * case yields an empty string and a null field stays null, and adCanPreloading rejects both.
     */
    private String getADSlotId(Param param) {
        String slotId = "";
        switch (getADType()) {
            case 0:
                slotId = param.getBannerId();
                break;
            case 5:
                slotId = param.getFeedId();
                break;
            case 6:
                slotId = param.getDrawId();
                break;
            case 4:
                slotId = param.getSplashId();
                break;
            case 3:
                slotId = param.getRewardVideoId();
                break;
            case 1:
                slotId = param.getInteractId();
                break;
            case 2:
                slotId = param.getVideoId();
                break;
        }
        return slotId;
    }

    /**
     * 广告可以预加载
     * @param adChannel
     * @param slotId
     */
    public boolean adCanPreloading(IAD adChannel, String slotId) {
        // A null channel or empty slot is refused without asking; otherwise ADLoadStrategy decides
        // for the preload source and this ad type.
        if (adChannel == null || TextUtils.isEmpty(slotId)) {
            return false;
        }
        return ADLoadStrategy.getInstance().canLoadAD(adChannel, ADConstant.AD_SOURCE_PRELOAD, slotId, getADType());
    }
}
