package com.kwai.opensdk.platform;

import android.app.Activity;
import android.content.Context;

/**
 * A third-party login implementation (created by class name, see CommonConstants).
 */
public interface ILoginRequest {
    /**
     * Starts the login; false when it could not be started.
     */
    boolean execute(Activity activity, String scope, ILoginResponse response);

    boolean appInstalled(Context context);
}
