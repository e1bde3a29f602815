package com.kwai.opensdk;

import com.kwai.common.login.GameLoginResponse;

/**
 * Holds the handler the SDK's login registers to hear third-party login outcomes
 * (PlatformManager reports failures and cancels to it).
 */
public class KwaiAPIFactory {

    public interface LoginHandler {
        void onLoginResponse(GameLoginResponse response);
    }

    private static volatile LoginHandler sLoginHandler;

    public static void setLoginHandler(LoginHandler loginHandler) {
        sLoginHandler = loginHandler;
    }

    /**
     * Null until a handler is set.
     */
    public static LoginHandler getLoginHandler() {
        return sLoginHandler;
    }
}
