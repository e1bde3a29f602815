package com.kwai.allin.ad;

import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad request handed to a channel: which slot, ad type and source, the listener to report to,
 * the handler the channel creates to show the ad, and the game's extra load params.
 */
public class ADCell {

    public final String slotId;
    /**
     * Ad type, ADConstant.AD_TYPE_*.
     */
    public final int type;
    /**
     * Source of the request, ADConstant.AD_SOURCE_* (0 normal, 1 auto, 2 scene, 3 preload).
     */
    public final int callFrom;
    public final String channel;
    public final String seq;
    /**
     * Replaced when a cached ad is handed to a later request.
     */
    public OnADListener listener;
    public ADHandler adHandler;
    public Map<String, Object> params;
    /**
     * Set for a preload: the ad is only loaded into the cache, no caller waits to show it.
     */
    private boolean mJustLoad;

    private ADCell(String slotId, int type, int callFrom, String channel, String seq, OnADListener listener) {
        this.slotId = slotId;
        this.type = type;
        this.callFrom = callFrom;
        this.channel = channel;
        this.seq = seq;
        this.listener = listener;
    }

    public static ADCell create(String slotId, int type, int callFrom, String channel, String seq, OnADListener listener) {
        return new ADCell(slotId, type, callFrom, channel, seq, listener);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Marks the request as a preload.
     */
    public void justLoad() {
        mJustLoad = true;
    }

    /**
     * Called by the channel when it hands the request to its SDK: the slot counts as loading until
     * the channel removes it from ADLoadStrategy, and the hand-over is reported.
     */
    public void onLoadStart(IAD iad) {
        ADLoadStrategy.getInstance().addLoadingSlotId(iad, slotId, type);
        Map<String, String> map = new HashMap<>();
        map.put(ADConstant.AD_KEY_AD_PRODUCT, iad.getSDKChannel());
        map.put(ADConstant.AD_CHANNEL_SDK_VERSION, iad.getSDKVersion());
        map.put(ADConstant.AD_KEY_AD_SLOT, slotId);
        map.put(ADConstant.AD_KEY_AD_TYPE, String.valueOf(type));
        map.put(ADConstant.AD_KEY_AD_SRC, String.valueOf(callFrom));
        map.put(ADConstant.AD_SEQ, String.valueOf(seq));
        map.put("just_load", String.valueOf(mJustLoad));
        Log.report(ADConstant.AD_ACTION_REPORT_LOAD_START_FROM_ALLIN_TO_CHANNEL, map);
    }
}
