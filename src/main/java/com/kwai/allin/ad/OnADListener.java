package com.kwai.allin.ad;

/**
 * Callbacks a channel reports an ad's progress through, plus the request facts it reports with.
 */
public interface OnADListener {

    void onAdDidLoad(int adType, int callFrom, String channel, String slotId, int code, String msg, ADHandler handler);

    void onAdDidShow(int adType, int callFrom, String channel, String slotId);

    void onAdDidClick(int adType, int callFrom, String channel, String slotId);

    void onAdDidClose(int adType, int callFrom, String channel, String slotId);

    String getSeq();

    String getPosition();

    String getScene();

    long getStartTimestamp();
}
