/*
 * Describes one locally served ad: its IDs, name, material type and URL, icon, download link,
 * package name, description and the material file's md5. getLocalADConfigs is the only place the
 * fields get values. It turns the "data" array of a server reply into a list of these, and the
 * getters read them back.
 */
package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.base.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalADConfig {

    private static final String TAG = "LocalADConfig";

    private String appId;
    private String actId;
    private String name;
    /**
     * 素材类型
     */
    private int resType;

    /**
     * 素材链接
     */
    private String resUrl;

    /**
     * 图标
     */
    private String icon;

    /**
     * 下载链接
     */
    private String downloadLink;

    /**
     * 广告包名
     */
    private String packageName;

    /**
     * 广告描述
     */
    private String desc;

    /**
     * 素材文件的md5
     */
    private String md5;

    public LocalADConfig() {
    }

    /**
     * Returns null when the reply is null or its "result" is not 1. It returns an empty list when
     * "result" is 1 but "data" is missing or not an array, so a rejected reply can be told apart
     * from an empty one.
     */
    public static List<LocalADConfig> getLocalADConfigs(JSONObject jsonObject) {
        List<LocalADConfig> configs = null;
        if (jsonObject != null && jsonObject.optInt("result") == 1) {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            configs = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // An element that is not an object throws here; it is logged and skipped
                        // while the other elements still load.
                        JSONObject data = jsonArray.getJSONObject(i);
                        LocalADConfig config = new LocalADConfig();
                        // Each missing string field becomes an empty string through optString, and
                        // a missing res_type becomes 0, so a partial entry is still added.
                        config.appId = data.optString("app_id");
                        config.actId = data.optString("act_id");
                        config.name = data.optString("name");

                        config.resType = data.optInt("res_type");
                        config.resUrl = data.optString("res_url");

                        config.downloadLink = data.optString("download_link");
                        config.packageName = data.optString("package_name");
                        config.desc = data.optString("desc");

                        config.md5 = data.optString("md5");
                        config.icon = data.optString("icon");

                        configs.add(config);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }
        return configs;
    }

    public String getActId() {
        return actId;
    }

    public String getAppId() {
        return appId;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getIcon() {
        return icon;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getResType() {
        return resType;
    }

    public String getResUrl() {
        return resUrl;
    }

}
