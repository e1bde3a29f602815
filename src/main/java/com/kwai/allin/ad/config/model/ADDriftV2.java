/*
 * Parses the "ad_drift" section of a server reply into a map from ad type to an ordered list of
 * channel and slot ID pairs. When the splash ad type is among the keys, its first entry is
 * resolved against the channel config currently held by ADConfigManagerV2. The channel, app ID and
 * slot ID are then stored under config_splash_* keys through AppUtil.saveSPApply. That channel
 * config has to be loaded before this constructor runs, otherwise blanks are written.
 */
package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADConfigManagerV2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADDriftV2 {

    private static final String TAG = "ADDriftV2";

    /**
     * Ad type, parsed from the JSON key, mapped to its slot configs in reply order.
     */
    private Map<Integer, List<ChannelSlotIdConfigV2>> configs = new HashMap<>();

    /**
     * Changed only through setServerSuccess; the constructors leave it false.
     */
    private boolean isServerSuccess;

    public ADDriftV2() {
    }

    public ADDriftV2(JSONObject data) {
        if (data != null && data.optInt("result") == 1) {
            try {
                // getJSONObject throws when "ad_drift" is missing, so the outer catch ends parsing
                // with an empty map.
                JSONObject adDrift = data.getJSONObject("ad_drift");
                Iterator<String> adIt = adDrift.keys();
                if (adIt != null) {
                    while (adIt.hasNext()) {
                        String key = adIt.next();
                        // A value that is not an array throws here and the outer catch skips all
                        // remaining keys. getSlotIds returns null for an empty array, so such a
                        // key is left out of the map.
                        JSONArray idsJArray = adDrift.getJSONArray(key);
                        if (idsJArray != null) {
                            List<ChannelSlotIdConfigV2> slotIdConfigV2List = ChannelSlotIdConfigV2.getSlotIds(idsJArray);
                            if (slotIdConfigV2List != null) {
                                try {
                                    // A non-numeric key throws here, and the inner catch skips
                                    // only that key.
                                    configs.put(Integer.parseInt(key), slotIdConfigV2List);
                                    if (ADConstant.AD_TYPE_SPLASH == Integer.parseInt(key)) {
                                        saveSplashConfig(slotIdConfigV2List);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage() + "");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + "");
            }
        }
    }

    /**
     * Only the first slot config is used; an empty list writes nothing and keeps whatever was
     * stored before.
     */
    private void saveSplashConfig(List<ChannelSlotIdConfigV2> slotIdConfigV2List) {
        if (slotIdConfigV2List != null && slotIdConfigV2List.size() > 0) {
            ChannelSlotIdConfigV2 configV2 = slotIdConfigV2List.get(0);
            //保存app id, channel id 与params
            Map<String, ChannelConfigV2> channelConfigMap = ADConfigManagerV2.getInstance().getChannelConfig().getChannelConfigV2();
            ChannelConfigV2 channelConfigV2 = null;
            if (channelConfigMap != null && channelConfigMap.size() > 0) {
                channelConfigV2 = channelConfigMap.get(ADConstant.parseChannel(configV2.getChannelId()));
            }
            // When the first entry's channel has no config, all three values are overwritten with
            // empty strings, clearing any earlier splash setup.
            if (channelConfigV2 == null) {
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_channel", "");
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_app_id", "");
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_params", "");
            } else {
                String appId = channelConfigV2.getAppId();
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_channel", ADConstant.parseChannel(configV2.getChannelId()));
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_app_id", appId);
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_params", configV2.getSlotId());
            }
        }
    }

    public Map<Integer, List<ChannelSlotIdConfigV2>> getConfigs() {
        return configs;
    }

    public boolean isServerSuccess() {
        return isServerSuccess;
    }

    public void setConfigs(Map<Integer, List<ChannelSlotIdConfigV2>> configs) {
        this.configs = configs;
    }

    public void setServerSuccess(boolean serverSuccess) {
        isServerSuccess = serverSuccess;
    }
}
