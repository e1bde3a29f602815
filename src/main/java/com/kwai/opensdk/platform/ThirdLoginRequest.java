package com.kwai.opensdk.platform;

import android.app.Activity;

import com.kwai.opensdk.allin.login.KwaiLoginType;

/**
 * A third-party login to run through PlatformManager.execute: the platform, the activity it
 * starts from and the permission scope asked for.
 */
public class ThirdLoginRequest {
    private final Activity activity;
    private final KwaiLoginType loginType;
    private final String scope;

    public ThirdLoginRequest(Activity activity, KwaiLoginType loginType, String scope) {
        this.activity = activity;
        this.loginType = loginType;
        this.scope = scope;
    }

    public Activity getActivity() {
        return activity;
    }

    public KwaiLoginType getLoginType() {
        return loginType;
    }

    public String getScope() {
        return scope;
    }
}
