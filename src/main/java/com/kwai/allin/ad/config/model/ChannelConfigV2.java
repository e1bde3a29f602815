package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.base.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad channel of the channel config: its channel id (ADConstant.AD_CHANNEL_*_ID) and the app id
 * the channel's SDK is initialised with.
 */
public class ChannelConfigV2 {

    private static final String TAG = "ChannelConfigV2";

    private int channelId;
    private String appId;

    public ChannelConfigV2() {
    }

    /**
     * Reads the "channel_config" array of a channel config answer: each element
     * {"ad_sdk": channel id, "app_id": "..."}. Elements that are not objects are skipped. A missing
     * array gives an empty list.
     */
    public static List<ChannelConfigV2> getChannelConfigs(JSONObject data) {
        List<ChannelConfigV2> configs = new ArrayList<>();
        JSONArray array = data == null ? null : data.optJSONArray("channel_config");
        if (array == null) {
            return configs;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                Log.e(TAG, "channel config " + i + " is not an object");
                continue;
            }
            ChannelConfigV2 config = new ChannelConfigV2();
            config.channelId = item.optInt("ad_sdk");
            config.appId = item.optString("app_id");
            configs.add(config);
        }
        return configs;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
