/*
 * Contract for an ad channel: it receives its Param, loads ads by slot and type, and shows them.
 * Callers elsewhere use getSDKChannel, initParam, isInit and loadAd: ConfigTask passes each
 * channel's asset Param to initParam on the UI thread, and SplashTask calls initParam only while
 * isInit is false, then loadAd. The nested DEFAULT class does nothing. Its checks and show methods
 * return false, and its four load methods report a failed load to the listener at once.
 */
package com.kwai.allin.ad.base;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;

import java.util.Map;

public interface IAD {

    /**
     * Each load method here calls onAdDidLoad synchronously, with its own leading number, an empty
     * channel and slot, code 102 and the message "Plugins do not exist". A null listener means
     * nothing happens.
     */
    final class DEFAULT implements IAD {

        @Override
        public boolean checkSlotIdIllegal(String slotId, int type) {
            return false;
        }

        @Override
        public Pair<Integer, String> convertSDKErrorCode(final int sdkCode,
            final String errorMessage) {
            // Passes the SDK code and message through unchanged.
            return Pair.create(sdkCode, errorMessage);
        }

        @Override
        public String getSDKChannel() {
            // Empty channel; this is also the channel value that DEFAULT's failure callbacks
            // report.
            return "";
        }

        @Override
        public String getSDKVersion() {
            return "0";
        }

        @Override
        public boolean hasCacheSuccess(String slotId, int type) {
            return false;
        }

        @Override
        public void initParam(Param param) {
        }

        @Override @Deprecated
        public void initWithActivity(Activity activity) {
        }

        @Override
        public boolean isInit() {
            // Always false, so SplashTask calls initParam on every run, and here initParam does
            // nothing.
            return false;
        }

        @Override
        public boolean loadAd(String slotId, int type, ADCell cell) {
            return false;
        }

        @Override
        public void loadBanner(int callFrom, String slotId, Map<String, Object> params,
            OnADListener listener) {
            if (listener != null) {
                listener.onAdDidLoad(0, callFrom, getSDKChannel(), "",
                    102,
                    "Plugins do not exist", null);
            }
        }

        @Override
        public void loadInterstitial(int callFrom, String slotId, Map<String, Object> params,
            OnADListener listener) {
            if (listener != null) {
                listener.onAdDidLoad(1, callFrom, getSDKChannel(),
                    "",
                    102,
                    "Plugins do not exist", null);
            }
        }

        @Override
        public void loadRewardVideo(int callFrom, String slotId, Map<String, Object> params,
            OnADRewardListener listener) {
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, getSDKChannel(),
                    "",
                    102,
                    "Plugins do not exist", null);
            }
        }

        @Override
        public void loadVideo(int callFrom, String slotId, Map<String, Object> params,
            OnADVideoListener listener) {
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, getSDKChannel(), "",
                    102,
                    "Plugins do not exist", null);
            }
        }

        @Override @Deprecated
        public void onAppCreate(Context context) {
        }

        @Override
        public void onNetworkConnect() {
        }

        @Override
        public boolean showBannerAd(String slotId, Activity activity) {
            return false;
        }

        @Override
        public boolean showInterstitialAd(String slotId, Activity activity) {
            return false;
        }

        @Override
        public boolean showRewardVideoAd(String slotId, Activity activity) {
            return false;
        }

        @Override
        public boolean showVideoAd(String slotId, Activity activity) {
            return false;
        }
    }

    boolean checkSlotIdIllegal(String slotId, int mode);

    Pair<Integer, String> convertSDKErrorCode(int sdkCode, String sdkMessage);

    String getSDKChannel();

    String getSDKVersion();

    boolean hasCacheSuccess(String slotId, int mode);

    /**
     * Called with the Param from ConfigTask's asset merge, or one that SplashTask builds from
     * saved preferences.
     */
    void initParam(Param param);

    @Deprecated
    void initWithActivity(Activity activity);

    boolean isInit();

    /**
     * SplashTask uses this return-value form with an ADCell that carries its listener; DEFAULT
     * returns false without calling anything.
     */
    boolean loadAd(String slotId, int mode, ADCell cell);

    void loadBanner(int callFrom, String slotId, Map<String, Object> params, OnADListener listener);

    void loadInterstitial(int callFrom, String slotId, Map<String, Object> params,
        OnADListener listener);

    void loadRewardVideo(int callFrom, String slotId, Map<String, Object> params,
        OnADRewardListener listener);

    void loadVideo(int callFrom, String slotId, Map<String, Object> params, OnADVideoListener listener);

    @Deprecated
    void onAppCreate(Context context);

    void onNetworkConnect();

    boolean showBannerAd(String slotId, Activity activity);

    boolean showInterstitialAd(String slotId, Activity activity);

    boolean showRewardVideoAd(String slotId, Activity activity);

    boolean showVideoAd(String slotId, Activity activity);
}
