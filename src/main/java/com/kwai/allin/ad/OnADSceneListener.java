package com.kwai.allin.ad;

import com.kwai.allin.ad.config.ADExposeLimitManager;

/**
 * The game's ad listener. Channels report through the onAdDid* callbacks; they reach the game as
 * onAdLoad, onAdShow, onAdClick, onAdClose, onAdCompletion and, when a reward video plays through,
 * onAdReward. Each show counts towards the ad type's daily exposure limit.
 */
public abstract class OnADSceneListener implements OnADListener, OnADVideoListener, OnADRewardListener {

    private final String mSeq;
    private final String mPosition;
    private final long mStartTimestamp;
    private String mScene = "";

    public OnADSceneListener() {
        this("", "", 0);
    }

    /**
     * For a listener that stands for one request: its seq, position and start time go into every
     * report of that request.
     */
    protected OnADSceneListener(String seq, String position, long startTimestamp) {
        mSeq = seq;
        mPosition = position;
        mStartTimestamp = startTimestamp;
    }

    /**
     * code 0 means loaded; handler then shows the ad.
     */
    public abstract void onAdLoad(String channel, String slotId, int code, String msg, ADHandler handler);

    public abstract void onAdShow(String channel, String slotId);

    public abstract void onAdClick(String channel, String slotId);

    public abstract void onAdClose(String channel, String slotId);

    /**
     * code 0 means played through.
     */
    public abstract void onAdCompletion(String channel, int code, String msg);

    public abstract void onAdReward(String channel, String slotId, int code, String msg);

    @Override
    public void onAdDidLoad(int adType, int callFrom, String channel, String slotId, int code, String msg, ADHandler handler) {
        onAdLoad(channel, slotId, code, msg, handler);
    }

    @Override
    public void onAdDidShow(int adType, int callFrom, String channel, String slotId) {
        ADExposeLimitManager.getInstance().addAdExposedNum(adType);
        onAdShow(channel, slotId);
    }

    @Override
    public void onAdDidClick(int adType, int callFrom, String channel, String slotId) {
        onAdClick(channel, slotId);
    }

    @Override
    public void onAdDidClose(int adType, int callFrom, String channel, String slotId) {
        onAdClose(channel, slotId);
    }

    /**
     * A reward video that played through (code 0) has earned its reward.
     */
    @Override
    public void onAdDidCompletion(String slotId, int adType, int callFrom, String channel, int code, String msg) {
        onAdCompletion(channel, code, msg);
        if (adType == ADConstant.AD_TYPE_REWARD_VIDEO && code == 0) {
            Statistics.reportReward(channel, slotId, callFrom, getSeq(), getPosition(), getStartTimestamp(), getScene());
            onAdReward(channel, slotId, code, msg);
        }
    }

    public void setScene(String scene) {
        mScene = scene == null ? "" : scene;
    }

    @Override
    public String getScene() {
        return mScene;
    }

    @Override
    public String getSeq() {
        return mSeq;
    }

    @Override
    public String getPosition() {
        return mPosition;
    }

    @Override
    public long getStartTimestamp() {
        return mStartTimestamp;
    }
}
