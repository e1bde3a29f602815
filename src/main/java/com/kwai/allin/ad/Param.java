package com.kwai.allin.ad;

import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;

/**
 * One channel's ad parameters: its app id, the slot id of each ad type, the banner position and
 * sizes, and optionally the class name of the channel's implementation.
 */
public class Param {

    private static final String TAG = "Param";

    public String appId = "";
    public String channel = "";
    /**
     * Expected banner and interstitial sizes, used when a load does not ask for a size itself.
     */
    public int bannerWidth;
    public int bannerHeight;
    public int interactWidth;
    public int interactHeight;

    private String clazzName = "";
    private String bannerId;
    private String videoId;
    private String rewardVideoId;
    private String interactId;
    private String splashId;
    private String feedId;
    private String drawId;
    private String extra;
    private Position bannerPosition;

    public Param() {
    }

    public Param(String appId, String channel) {
        this(appId, "", channel);
    }

    /**
     * @param clazzName class name of the channel implementation (an IAD); "" when the channel's
     *                  implementation is found among the built-in ones
     */
    public Param(String appId, String clazzName, String channel) {
        this.appId = appId;
        this.clazzName = clazzName;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The implementation class named at construction, or null when none was named or it is not
     * present.
     */
    public Class<?> getClazzName() {
        if (TextUtils.isEmpty(clazzName)) {
            return null;
        }
        try {
            return Class.forName(clazzName);
        } catch (Throwable e) {
            Log.e(TAG, "impl class not found:" + clazzName);
            return null;
        }
    }

    /**
     * The slot id of an ad type (ADConstant.AD_TYPE_*), "" for an unknown type.
     */
    public String getSlotId(int adType) {
        switch (adType) {
            case ADConstant.AD_TYPE_BANNER:
                return bannerId;
            case ADConstant.AD_TYPE_INTERACTION:
                return interactId;
            case ADConstant.AD_TYPE_VIDEO:
                return videoId;
            case ADConstant.AD_TYPE_REWARD_VIDEO:
                return rewardVideoId;
            case ADConstant.AD_TYPE_SPLASH:
                return splashId;
            case ADConstant.AD_TYPE_FEED:
                return feedId;
            case ADConstant.AD_TYPE_DRAW:
                return drawId;
            default:
                return "";
        }
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getRewardVideoId() {
        return rewardVideoId;
    }

    public void setRewardVideoId(String rewardVideoId) {
        this.rewardVideoId = rewardVideoId;
    }

    public String getInteractId() {
        return interactId;
    }

    public void setInteractId(String interactId) {
        this.interactId = interactId;
    }

    public String getSplashId() {
        return splashId;
    }

    public void setSplashId(String splashId) {
        this.splashId = splashId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getDrawId() {
        return drawId;
    }

    public void setDrawId(String drawId) {
        this.drawId = drawId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Position getBannerPosition() {
        return bannerPosition;
    }

    public void setBannerPosition(Position bannerPosition) {
        this.bannerPosition = bannerPosition;
    }

    public int getBannerWidth() {
        return bannerWidth;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public int getInteractWidth() {
        return interactWidth;
    }

    public int getInteractHeight() {
        return interactHeight;
    }

    @Override
    public String toString() {
        return "Param{" +
                "channel='" + channel + '\'' +
                ", appId='" + appId + '\'' +
                ", clazzName='" + clazzName + '\'' +
                ", bannerId='" + bannerId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", rewardVideoId='" + rewardVideoId + '\'' +
                ", interactId='" + interactId + '\'' +
                ", splashId='" + splashId + '\'' +
                ", feedId='" + feedId + '\'' +
                ", drawId='" + drawId + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
