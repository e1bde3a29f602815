package com.kwai.opensdk;

import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.opensdk.allin.client.AllInSDKClient;

/**
 * Which game is running: a parasitic game (one hosted inside this app) while one is entered,
 * else the host game itself.
 */
public class MultiGame {
    private static final MultiGame INSTANCE = new MultiGame();

    private String mParasiticAppId;
    private String mParasiticGameId;

    private MultiGame() {
    }

    public static MultiGame getInstance() {
        return INSTANCE;
    }

    /**
     * Enters the parasitic game with this app id and game id; an empty app id leaves it.
     */
    public synchronized void setParasiticGame(String appId, String gameId) {
        if (TextUtils.isEmpty(appId)) {
            mParasiticAppId = null;
            mParasiticGameId = null;
        } else {
            mParasiticAppId = appId;
            mParasiticGameId = gameId;
        }
    }

    public synchronized boolean isInParasiticGame() {
        return !TextUtils.isEmpty(mParasiticAppId);
    }

    /**
     * The parasitic game's app id, or the host's while none is entered.
     */
    public synchronized String getCurrentParasiticAppId() {
        return isInParasiticGame() ? mParasiticAppId : CommonConfig.getInstance().getAppId();
    }

    /**
     * The game id logged in to the parasitic game, or the host's while none is entered.
     */
    public synchronized String getCurrentParasiticGameId() {
        return isInParasiticGame() ? mParasiticGameId : AllInSDKClient.getGameId();
    }
}
