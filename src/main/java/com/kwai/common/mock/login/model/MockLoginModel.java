package com.kwai.common.mock.login.model;

import android.text.TextUtils;

import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.opensdk.allin.client.AllInSDKClient;

/**
 * Singleton view of the current game login. The game id comes from the SDK's login
 * (AllInSDKClient.getGameId), so a logout or a switch of account shows up here at once.
 */
public class MockLoginModel {

    private MockLoginModel() {
    }

    private static class MockLoginModelHolder {
        private static final MockLoginModel INSTANCE = new MockLoginModel();
    }

    public static MockLoginModel getInstance() {
        return MockLoginModelHolder.INSTANCE;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(AllInSDKClient.getGameId());
    }

    /**
     * Null while no game account is logged in.
     */
    public GameLoginBean getCurrentGameLogin() {
        String gameId = AllInSDKClient.getGameId();
        if (TextUtils.isEmpty(gameId)) {
            return null;
        }
        return new GameLoginBean(gameId);
    }
}
