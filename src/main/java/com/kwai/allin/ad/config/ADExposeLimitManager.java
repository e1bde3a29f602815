/*
 * Tracks, for each ad type, how many times it was shown today and when it was last shown, keeping
 * both in memory and in two SharedPreferences files. Callers use these counts to ask whether a
 * type has reached its daily limit or is still inside its minimum interval. Limits and intervals
 * are set from config at runtime; splash values are also saved to app preferences and read back
 * when the singleton is built, so they apply before config arrives. Daily counts are reset when
 * the date changes, checked at construction, on each save and in isReachExposureLimit.
 */
package com.kwai.allin.ad.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ADExposeLimitManager {
    /**
     * Holder class so the singleton is created lazily on first getInstance call, with thread
     * safety from class initialization.
     */
    private static class ADExposeLimitManagerHolder {
        private static ADExposeLimitManager INSTANCE = new ADExposeLimitManager();
    }

    private final String TAG = ADExposeLimitManager.class.getSimpleName();

    private final String SP_AD_EXPOSED = "ks_ad_exposed_sp";
    private final String SP_AD_INTERVAL = "ks_ad_interval_sp";
    private final String KEY_SP_DATE = "save_date";

    /**
     * 120 000 ms, which is two minutes; only getIntervalByADType uses this default.
     */
    private static final long DEFAULT_AD_INTERVAL = 120 * 1000;

    /**
     * Daily show limit per ad type; a missing, zero or negative value means no limit.
     */
    private HashMap<Integer, Integer> MAP_LIMIT = new HashMap<>();
    /**
     * Minimum gap in milliseconds between shows per ad type; without an entry, isInIntervalRange
     * reports false.
     */
    private HashMap<Integer, Long> MAP_INTERVAL = new HashMap<>();

    private HashMap<Integer, Integer> exposedMap = new HashMap<>();
    private HashMap<Integer, Long> lastExposedTimeMap = new HashMap<>();

    /**
     * Date the in-memory counts belong to, in yyyy-MM-dd form; compared with today to detect a
     * process running past midnight.
     */
    private String initDateStr;
    private boolean mIsHodReload;
    private boolean mIsSplashShowLogo;

    private ADExposeLimitManager() {
        // Any exception stops loading at that step, leaving the remaining maps and flags at their
        // defaults.
        try {
            initDateStr = getTodayStr();
            SharedPreferences sharedPreferences = getADSP(SP_AD_EXPOSED);
            if (sharedPreferences != null) {
                if (!sharedPreferences.getString(KEY_SP_DATE, "").equals(getTodayStr())) {//past date,clear
                    sharedPreferences.edit().clear().commit();
                } else {
                    // Every key other than the date key is an ad type written as a decimal string,
                    // with its count as an int.
                    Map<String, Integer> adExposeMap = (Map<String, Integer>) sharedPreferences.getAll();
                    if (adExposeMap != null) {
                        for (Map.Entry<String, Integer> entry : adExposeMap.entrySet()) {
                            if (!KEY_SP_DATE.equals(entry.getKey())) {
                                exposedMap.put(Integer.parseInt(entry.getKey()), entry.getValue());
                                Log.d(TAG, "exposedMap: adType:" + entry.getKey() + "exposeNum:" + entry.getValue());
                            }
                        }
                    }
                }
            }
            // Last-shown times are not tied to a date, so they carry across days, unlike the
            // counts.
            SharedPreferences exposedTimeSP = getADSP(SP_AD_INTERVAL);
            if (exposedTimeSP != null) {
                Map<String, Long> adExposeTimeMap = (Map<String, Long>) exposedTimeSP.getAll();
                if (adExposeTimeMap != null) {
                    for (Map.Entry<String, Long> entry : adExposeTimeMap.entrySet()) {
                        lastExposedTimeMap.put(Integer.parseInt(entry.getKey()), entry.getValue());
                        Log.d(TAG, "exposedMap: adType:" + entry.getKey() + "timestamp:" + entry.getValue());
                    }
                }
            }

            //从SP读取数据配置到缓存
            if (MAP_LIMIT.get(ADConstant.AD_TYPE_SPLASH) == null) {
                String limitStr = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_limit");
                if (!TextUtils.isEmpty(limitStr)){
                    MAP_LIMIT.put(ADConstant.AD_TYPE_SPLASH, Integer.parseInt(limitStr));
                    Log.d(TAG, "cache splash limit " + limitStr);
                }
            }
            if (MAP_INTERVAL.get(ADConstant.AD_TYPE_SPLASH) == null) {
                String intervalStr = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_interval");
                if (!TextUtils.isEmpty(intervalStr)){
                    MAP_INTERVAL.put(ADConstant.AD_TYPE_SPLASH, Long.parseLong(intervalStr));
                    Log.d(TAG, "cache splash interval  " + intervalStr);
                }
            }
            String showLogoStr = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_SHOW_LOGO");
            // Only the string "true" in any case enables the logo; a missing value gives false.
            mIsSplashShowLogo = "true".equalsIgnoreCase(showLogoStr);
            Log.d(TAG, "cache splash show logo  " + showLogoStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private SharedPreferences getADSP(String spName) {
        Context context = LifeUtil.getInstance().getAppContext();
        if (context != null) {
            return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
        return null;
    }

    private int getAdExposedNum(int adType) {
        Integer adExposedNum = exposedMap.get(adType);
        return adExposedNum != null ? adExposedNum : 0;
    }

    private long getAdLastExposedTime(int adType) {
        Long lastTime = lastExposedTimeMap.get(adType);
        return lastTime != null ? lastTime : 0;
    }

    public static ADExposeLimitManager getInstance() {
        return ADExposeLimitManagerHolder.INSTANCE;
    }

    /**
     * Uses the device's default time zone, so "today" follows local midnight.
     */
    private String getTodayStr() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date());
    }

    private void saveAdExposeNumToSP(int adType) {
        SharedPreferences preferences = getADSP(SP_AD_EXPOSED);
        if (preferences != null) {
            String lastDateStr = preferences.getString(KEY_SP_DATE, "");
            SharedPreferences.Editor editor = preferences.edit();
            // A stale date clears the whole file, so yesterday's counts for other types are
            // removed too; only the current type's count is written back.
            if (!lastDateStr.equals(getTodayStr())) {//past date,clear
                Log.d(TAG, "date is not today,exposed num clear......");
                editor.clear();
            }
            editor.putInt(adType + "", getAdExposedNum(adType));
            editor.putString(KEY_SP_DATE, getTodayStr());
            editor.commit();
        } else {
            Log.d(TAG, "save to sp error  preferences is null...");
        }
    }

    private void saveAdLastExposedTimeToSP(int adType, long timestamp) {
        SharedPreferences preferences = getADSP(SP_AD_INTERVAL);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(adType + "", timestamp);
            editor.commit();
        } else {
            Log.d(TAG, "save to sp error  preferences is null...");
        }
    }

    /**
     * Also sets the last-shown time, so one call updates both the daily limit and interval checks.
     */
    public void addAdExposedNum(int adType) {
        int cExposedNum = getAdExposedNum(adType);
        cExposedNum++;
        Log.d(TAG, "setAdExposedNum:adType: " + adType + " cExposedNum: " + cExposedNum);
        exposedMap.put(adType, cExposedNum);
        saveAdExposeNumToSP(adType);//存sp
        setAdLastExposedTime(adType);
    }

    public long getIntervalByADType(int adType) {
        // Unlike isInIntervalRange, falls back to two minutes when no interval is configured.
        return MAP_INTERVAL.get(adType) == null ? DEFAULT_AD_INTERVAL : MAP_INTERVAL.get(adType);
    }

    public boolean isHodReload() {
        return mIsHodReload;
    }

    /**
     * True while the time since the last show is at most the interval. Example: interval 120000
     * and last show 30000 ms ago gives true; with no recorded show the last time is 0, so the
     * elapsed time is the full epoch time and the result is false.
     */
    public boolean isInIntervalRange(int adType) {
        boolean isInIntervalRange = false;
        Long interval = MAP_INTERVAL.get(adType);
        if (interval != null) {
            long pastTime = System.currentTimeMillis() - getAdLastExposedTime(adType);
            Log.d(TAG, "isInIntervalRange:server interval:" + interval + "past time:" + pastTime);
            if (interval > 0 && interval >= pastTime) {
                isInIntervalRange = true;
            }
        } else {
            Log.d(TAG, "interval Map adType is null");
        }
        return isInIntervalRange;
    }

    public boolean isReachExposureLimit(int adType) {
        boolean isReachExposureLimit = false;
        // Only the in-memory counts are cleared here; the preferences file is cleared on the next
        // save.
        if (!getTodayStr().equals(initDateStr)) {
            Log.d(TAG, "isReachExposureLimit: is not today");
            exposedMap.clear();//初始化为当天日期，应该是进程跨天时会出现这个
            initDateStr = getTodayStr();
        }
        Integer limit = MAP_LIMIT.get(adType);
        if (limit != null) {
            Log.d(TAG, "isReachExposureLimit:adType: " + adType + " limit: " + limit + "adExposeNum:" + getAdExposedNum(adType));
            // Example: limit 3 and three shows today gives true; a limit of 0 never blocks.
            if (limit > 0 && getAdExposedNum(adType) >= limit) {
                isReachExposureLimit = true;
            }
        } else {
            Log.d(TAG, "limitMap adType is null");
        }
        return isReachExposureLimit;
    }

    public boolean isSplashShowLogo() {
        return mIsSplashShowLogo;
    }

    /**
     * Kept only in memory and only for splash; other types are logged and ignored.
     */
    public void saveHodReloadSwitch(int adType, boolean isHodReload) {
        Log.d(TAG, "saveHodReloadSwitch:adType: " + adType + " isHodReload: " + isHodReload);
        if (adType == ADConstant.AD_TYPE_SPLASH) {
            mIsHodReload = isHodReload;
        }
    }

    public void saveIsSplashShowLogo(int adType, boolean isSplashShowLogo) {
        Log.d(TAG, "saveHodReloadSwitch:adType: " + adType + " isSplashShowLogo: " + isSplashShowLogo);
        // Saved as "true" or "false" text, matching the case-insensitive check made at
        // construction.
        if (adType == ADConstant.AD_TYPE_SPLASH) {
            mIsSplashShowLogo = isSplashShowLogo;

            //同步到SP
            AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_SHOW_LOGO"
                    , String.valueOf(isSplashShowLogo));
        }
    }

    public void setAdConfigExposeLimit(int adType, int limit) {
        Log.d(TAG, "setAdConfigExposeLimit:adType: " + adType + " adLimit: " + limit);
        // Held for any type, but only the splash limit is saved and restored after a restart.
        MAP_LIMIT.put(adType, limit);

        //同步到SP
        if (adType == ADConstant.AD_TYPE_SPLASH) {
            AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_limit"
                    , String.valueOf(limit));
        }
    }

    public void setAdConfigInterval(int adType, long interval) {
        Log.d(TAG, "setAdConfigInterval:adType: " + adType + " interval: " + interval);
        // Like limits, every type is held in memory but only splash is saved; it is stored as text
        // and parsed with Long.parseLong at construction.
        MAP_INTERVAL.put(adType, interval);

        //同步到SP
        if (adType == ADConstant.AD_TYPE_SPLASH) {
            AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_interval"
                    , String.valueOf(interval));
        }
    }

    /**
     * Uses wall-clock time, so changing the device clock shifts later interval checks.
     */
    public void setAdLastExposedTime(int adType) {
        long lastExposedTime = System.currentTimeMillis();
        lastExposedTimeMap.put(adType, lastExposedTime);
        saveAdLastExposedTimeToSP(adType, lastExposedTime);
        Log.d(TAG, "setAdLastExposedTime:adType: " + adType + " time: " + lastExposedTime);
    }
}
