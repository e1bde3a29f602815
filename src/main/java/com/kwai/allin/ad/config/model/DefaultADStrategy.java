package com.kwai.allin.ad.config.model;

/**
 * The game's default strategy, used when the server gives no channel config. Starts with the same
 * values a server config without these fields has.
 */
public class DefaultADStrategy {

    /**
     * True: the framework shows none of its own UI (such as the loading view) around an ad.
     */
    public boolean disableCustomUI = false;
    /**
     * ADConfigV2.NO_INTERNET_STRATEGY_*.
     */
    public int noInternetStrategy = ADConfigV2.NO_INTERNET_STRATEGY_PLAY_LOCAL;
    /**
     * ADConfigV2.AD_SHOW_STRATEGY_*.
     */
    public int adShowStrategy = ADConfigV2.AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST;
    public int localVideoLimit = ADConfigV2.DEFAULT_LOCAL_VIDEO_LIMIT;

    public DefaultADStrategy() {
    }

    public boolean isDisableCustomUI() {
        return disableCustomUI;
    }

    public int getNoInternetStrategy() {
        return noInternetStrategy;
    }

    public int getADShowStrategy() {
        return adShowStrategy;
    }

    public int getLocalVideoLimit() {
        return localVideoLimit;
    }
}
