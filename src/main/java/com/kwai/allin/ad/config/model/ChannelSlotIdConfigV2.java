/*
 * Pairs an ad SDK channel ID with a slot ID, parsed from JSON objects with "ad_sdk" and "slot_id".
 * getSlotIds builds the ordered list of these for one ad type.
 */
package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.base.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelSlotIdConfigV2 {

    private static final String TAG = "ChannelSlotIdConfigV2";

    /**
     * 渠道ID
     */
    private int channelId;
    /**
     * slot ID
     */
    private String slotId;

    public ChannelSlotIdConfigV2() {
    }

    public ChannelSlotIdConfigV2(int channelId, String slotId) {
        this.channelId = channelId;
        this.slotId = slotId;
    }

    /**
     * A missing "ad_sdk" leaves channel 0 and a missing "slot_id" gives an empty string; a null
     * object leaves both at their field defaults.
     */
    public ChannelSlotIdConfigV2(JSONObject jo) {
        if (jo != null) {
            channelId = jo.optInt("ad_sdk");
            slotId = jo.optString("slot_id");
        }
    }

    /**
     * Returns null for a null or empty array. An element that is not an object is logged and
     * skipped, so the list can be shorter than the array, or even empty.
     */
    public static List<ChannelSlotIdConfigV2> getSlotIds(JSONArray jsonArray) {
        List<ChannelSlotIdConfigV2> slotIdConfigV2List = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            slotIdConfigV2List = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ChannelSlotIdConfigV2 configV2 = new ChannelSlotIdConfigV2(jsonArray.getJSONObject(i));
                    slotIdConfigV2List.add(configV2);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() + "");
                }
            }
        }
        return slotIdConfigV2List;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getSlotId() {
        return slotId;
    }
}
