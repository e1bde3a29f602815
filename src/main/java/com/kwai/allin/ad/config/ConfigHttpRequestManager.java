/*
 * Fetches ad configuration over HTTP and falls back to copies cached in shared preferences. Each
 * public fetcher builds a URL from getHost and the app id, sends the headers from getHeader, and
 * parses the JSON reply. When the reply's result equals SERVER_SUCCESS, it stores the raw JSON
 * through a save helper and then builds the model. When the reply is empty, reports failure or
 * fails to parse, it reads the cached copy instead, which may be null. The drift fetch also pushes
 * exposure limits and switches into ADExposeLimitManager. The static sDefaultHeader, set through
 * setDefaultHeader, replaces the computed headers on every request.
 */
package com.kwai.allin.ad.config;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.HttpUtil;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.LocalADConfig;
import com.kwai.common.internal.log.Flog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfigHttpRequestManager {
    private static String TEST_ENV_HOST = "http://open.test.adsdk.example";

    private static String ONLINE_ENV_HOST = "https://gamecloud-api.adsdk.example";

    private static final String TAG = "ConfigHttpRequestManage";

    /**
     * Value the server puts in the reply's "result" field on success; any other value, including a
     * missing field (read as 0), counts as failure.
     */
    public static final int SERVER_SUCCESS = 1;


    /**
     * Starts empty, so getHeader builds its own headers until setDefaultHeader puts something in
     * it.
     */
    private static Map<String, String> sDefaultHeader = new HashMap<>();

    /**
     * The cache key uses the raw position, not the URL-encoded one, matching saveADDrift. For
     * example, position "banner" reads KEY_AD_DRIFT_banner; a missing or unparsable entry gives
     * null.
     */
    private static ADDriftV2 getADDriftFromLocalStorage(String position) {
        ADDriftV2 adDriftV2 = null;
        String key = String.format("KEY_AD_DRIFT_%s", position);

        String ad_drift = AppUtil.getSP(ADApi.getApi().getContext(), key);
        if (!TextUtils.isEmpty(ad_drift)) {
            try {
                JSONObject jsonObject = new JSONObject(ad_drift);
                adDriftV2 = new ADDriftV2(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adDriftV2;
    }

    /**
     * Returns a server drift marked serverSuccess, otherwise the cached drift for this position,
     * which is null if nothing was ever saved.
     */
    public static ADDriftV2 getADDriftFromServer(String position) {
        ADDriftV2 adDriftV2 = null;


        String pos = position;
        try {
            // If encoding throws, pos keeps the raw position and the request still goes out.
            pos = URLEncoder.encode(position, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Flog.e("ConfigHttpRequestManager", Log.getStackTraceString(e));
        }


        // active_time is the first-use timestamp stored on the device, so the same value is sent
        // on every request after the first one.
        String url = getHost() + "/app/ad/drift/v2?app_id=" + ADConfigManagerV2.getInstance().getAppId() +
                "&position_name=" + pos + "&active_time=" + getActiveTimeIfNeed();


        String result = HttpUtil.getInstance().onRequest(url, getHeader());
        if (TextUtils.isEmpty(result)) {
            adDriftV2 = getADDriftFromLocalStorage(position);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A successful reply is cached before its fields are read, so later failures fall
                // back to this exact JSON.
                if (jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS) {
                    saveADDrift(jsonObject, position);
                    // Missing fields default to 0 or false and are still written. For example, a
                    // reply without day_max_limit sets that ad type's limit to 0.
                    int day_max_limit = jsonObject.optInt("day_max_limit", 0);
                    long interval = jsonObject.optLong("interval", 0);
                    boolean hot_reload = jsonObject.optBoolean("hot_reload", false);
                    boolean logo_show = jsonObject.optBoolean("logo_show", false);

                    // The limits are keyed by the ad type that ADConfigManagerV2 maps this
                    // position to, not by the position itself.
                    int adType = ADConfigManagerV2.getInstance().getADType(position);
                    ADExposeLimitManager.getInstance().setAdConfigExposeLimit(adType, day_max_limit);
                    ADExposeLimitManager.getInstance().setAdConfigInterval(adType, interval);
                    ADExposeLimitManager.getInstance().saveHodReloadSwitch(adType, hot_reload);
                    ADExposeLimitManager.getInstance().saveIsSplashShowLogo(adType, logo_show);

                    adDriftV2 = new ADDriftV2(jsonObject);
                    adDriftV2.setServerSuccess(true);
                } else {
                    adDriftV2 = getADDriftFromLocalStorage(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
                com.kwai.allin.ad.base.Log.e(TAG, e.getMessage() + "");
                adDriftV2 = getADDriftFromLocalStorage(position);
            }
        }
        return adDriftV2;
    }


    /**
     * Returns the time of the first call ever made on this device. A stored value of 0 or less
     * counts as unset and is replaced by the current time in milliseconds.
     */
    private static long getActiveTimeIfNeed() {

        long activeTime = AppUtil.getSPValueAsLong(ADApi.getApi().getContext(), "KEY_ACTIVE_TIME");
        if (activeTime <= 0) {
            activeTime = System.currentTimeMillis();
            AppUtil.saveSPApply(ADApi.getApi().getContext(), "KEY_ACTIVE_TIME", activeTime);
        }
        return activeTime;
    }

    /**
     * Parse errors are swallowed, so a corrupt cache gives null just as an empty cache does.
     */
    public static ADConfigV2 getChannelConfigFromLocalStorage() {
        ADConfigV2 adConfigV2 = null;
        String config = AppUtil.getSP(ADApi.getApi().getContext(), "KEY_CHANNEL_CONFIG");
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                adConfigV2 = new ADConfigV2(jsonObject);
            } catch (Exception e) {
            }
        }
        return adConfigV2;
    }

    public static ADConfigV2 getChannelConfigFromServer() {
        ADConfigV2 adConfigV2 = null;

        // No active_time here, unlike the drift request.
        String url = getHost() + "/app/ad/drift/config?app_id=" + ADConfigManagerV2.getInstance().getAppId();

        String result = HttpUtil.getInstance().onRequest(url, getHeader());
        if (TextUtils.isEmpty(result)) {
            adConfigV2 = getChannelConfigFromLocalStorage();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS) {
                    saveChannelConfig(jsonObject);
                    adConfigV2 = new ADConfigV2(jsonObject);
                    // Returning early here is what skips the local fallback below. Non-success
                    // replies and exceptions both fall through to it.
                    return adConfigV2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                com.kwai.allin.ad.base.Log.e(TAG, e.getMessage() + "");
            }
            adConfigV2 = getChannelConfigFromLocalStorage();
        }
        return adConfigV2;
    }

    /**
     * A non-empty default header map is returned as is, with nothing from the computed set added.
     * Otherwise a new map is built on each call and is not cached.
     */
    private static Map<String, String> getHeader() {
        if (sDefaultHeader != null && sDefaultHeader.size() > 0) {
            return sDefaultHeader;
        }
        Map<String, String> mHeaderMap = new HashMap<>();
        mHeaderMap.put("channel", ADConfigManagerV2.getInstance().getChannel());
        mHeaderMap.put("distribution-channels", ADConfigManagerV2.getInstance().getDistributionChannels());
        mHeaderMap.put("os", "android");
        mHeaderMap.put("os-version", Build.VERSION.RELEASE);
        mHeaderMap.put("package", AppUtil.getPackageName(ADApi.getApi().getContext()));
        mHeaderMap.put("app-version", AppUtil.getPackageVersion(ADApi.getApi().getContext())[0]);
        mHeaderMap.put("app-version-code", AppUtil.getPackageVersion(ADApi.getApi().getContext())[1]);
        mHeaderMap.put("device-id", ADConfigManagerV2.getInstance().getDeviceId());
        return mHeaderMap;
    }

    private static String getHost() {
        // A non-empty ks.ad.host system property overrides both built-in hosts.
        String host = System.getProperty("ks.ad.host");
        if (!TextUtils.isEmpty(host)) return host;
        return ADConfigManagerV2.getInstance().isTestEnv() ? TEST_ENV_HOST : ONLINE_ENV_HOST;
    }

    private static List<LocalADConfig> getLocalADConfigsFromLocalStorage() {
        List<LocalADConfig> localADS;
        // The key includes the test-environment flag, so test and online lists are cached apart,
        // for example KEY_LOCAL_AD_true and KEY_LOCAL_AD_false.
        String localCache = AppUtil.getSP(ADApi.getApi().getContext(), String.format("KEY_LOCAL_AD_%s", (ADConfigManagerV2.getInstance().isTestEnv()) + ""));
        if (!TextUtils.isEmpty(localCache)) {
            try {
                JSONObject jsonObject = new JSONObject(localCache);
                localADS = LocalADConfig.getLocalADConfigs(jsonObject);
            } catch (Exception e) {
                com.kwai.allin.ad.base.Log.e(TAG, e.getMessage() + "");
                localADS = null;
            }
        } else {
            localADS = null;
        }
        return localADS;
    }

    /**
     * Each outcome reports to Statistics. An empty reply is reported with code -1; a non-success
     * reply is reported with the server's result code and error_msg. Both then use the cached
     * list, as does a parse error, which is only logged.
     */
    public static List<LocalADConfig> getLocalADConfigsFromServer() {
        List<LocalADConfig> localADS = null;

        String url = getHost() + "/app/ad/promotion/flow?app_id=" + ADConfigManagerV2.getInstance().getAppId() + "&num=50&type=2";

        String result = HttpUtil.getInstance().onRequest(url, getHeader());
        if (TextUtils.isEmpty(result)) {
            Statistics.reportGuaranteedVideoGetInfoFailed(-1, "网络不可用或超时");
            localADS = getLocalADConfigsFromLocalStorage();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS) {
                    saveLocalAD(jsonObject);
                    Statistics.reportGuaranteedVideoGetInfo();
                    localADS = LocalADConfig.getLocalADConfigs(jsonObject);
                } else {
                    // 网络请求失败
                    if (jsonObject != null) {
                        Statistics.reportGuaranteedVideoGetInfoFailed(jsonObject.optInt("result"), jsonObject.optString("error_msg"));
                    } else {
                        Statistics.reportGuaranteedVideoGetInfoFailed(-1, "网络不可用或超时");
                    }
                    localADS = getLocalADConfigsFromLocalStorage();
                }
            } catch (Exception e) {
                com.kwai.allin.ad.base.Log.e(TAG, e.getMessage() + "");
                localADS = getLocalADConfigsFromLocalStorage();
            }
        }

        return localADS;
    }

    /**
     * The result check is repeated here, so passing a failed reply never overwrites the cached
     * drift.
     */
    private static void saveADDrift(JSONObject jsonObject, String position) {
        String key = String.format("KEY_AD_DRIFT_%s", position);
        if (jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS) {
            AppUtil.saveSP(ADApi.getApi().getContext(), key, jsonObject.toString());
        }
    }


    private static void saveChannelConfig(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS) {
            AppUtil.saveSP(ADApi.getApi().getContext(), "KEY_CHANNEL_CONFIG", jsonObject.toString());
        }
    }

    private static void saveLocalAD(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.optInt("result") == SERVER_SUCCESS) {
            AppUtil.saveSP(ADApi.getApi().getContext(), String.format("KEY_LOCAL_AD_%s", (ADConfigManagerV2.getInstance().isTestEnv()) + ""), jsonObject.toString());
        }
    }

    /**
     * A null or empty map is ignored, so headers set earlier stay in effect. Otherwise the
     * contents are copied into the shared map rather than keeping the caller's map.
     */
    public static void setDefaultHeader(Map<String, String> header) {
        if (header != null && header.size() > 0) {
            sDefaultHeader.clear();
            sDefaultHeader.putAll(header);
        }
    }
}
