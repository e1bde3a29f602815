/*
 * Holds the channel names that AdConfigManager.updateConfigSync builds anew on each update before
 * handing them to ADApi. The builder fills defaultList and defChannel directly. putTypeChannel
 * fills each per-type field at most once. A value of "" means no channel serves that type.
 */
package com.kwai.allin.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel choice from the ad config server: the channel serving each ad type, the default channel
 * and the server's channel order.
 */
public class ConfigChannel {

    /**
     * Public, unlike the other per-type fields, but the builder still fills it only through
     * putTypeChannel's first-wins rule.
     */
    public String rewardVideo = "";
    /**
     * Set by the builder to the first entry of defaultList, or to "" when that list is empty.
     */
    public String defChannel = "";
    public List<String> defaultList = new ArrayList<>();

    /**
     * Each field starts as "" rather than null because putTypeChannel calls isEmpty on it before
     * writing.
     */
    private String video = "";
    private String banner = "";
    private String interaction = "";
    private String feed = "";
    private String draw = "";

    public String getVideo() {
        return video;
    }

    public String getBanner() {
        return banner;
    }

    public String getInteraction() {
        return interaction;
    }

    public String getFeed() {
        return feed;
    }

    public String getDraw() {
        return draw;
    }

    /**
     * Sets the channel of an ad type unless one is set already, so the first channel given wins.
     */
    void putTypeChannel(int adType, String channel) {
        // Example: putTypeChannel(AD_TYPE_BANNER, "a") followed by putTypeChannel(AD_TYPE_BANNER,
        // "b") leaves banner as "a". A type with no field here, such as AD_TYPE_SPLASH, falls to
        // default and is dropped.
        switch (adType) {
            case ADConstant.AD_TYPE_BANNER:
                if (banner.isEmpty()) banner = channel;
                break;
            case ADConstant.AD_TYPE_INTERACTION:
                if (interaction.isEmpty()) interaction = channel;
                break;
            case ADConstant.AD_TYPE_VIDEO:
                if (video.isEmpty()) video = channel;
                break;
            case ADConstant.AD_TYPE_REWARD_VIDEO:
                if (rewardVideo.isEmpty()) rewardVideo = channel;
                break;
            case ADConstant.AD_TYPE_FEED:
                if (feed.isEmpty()) feed = channel;
                break;
            case ADConstant.AD_TYPE_DRAW:
                if (draw.isEmpty()) draw = channel;
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "ConfigChannel{" +
                "defChannel='" + defChannel + '\'' +
                ", defaultList=" + defaultList +
                ", rewardVideo='" + rewardVideo + '\'' +
                ", video='" + video + '\'' +
                ", banner='" + banner + '\'' +
                ", interaction='" + interaction + '\'' +
                ", feed='" + feed + '\'' +
                ", draw='" + draw + '\'' +
                '}';
    }
}
