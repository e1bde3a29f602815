package com.kwai.common.plugins.interfaces;

import android.app.Application;

import com.kwai.common.AllInExitListener;

/**
 * The main part of a channel plug-in: its init and its exit prompt.
 */
public interface ISdk {

    String getChannel();

    String getVersion();

    /** Starts the channel library; the SDK init calls it once the plug-in is loaded. */
    void onInit();

    /** True when the SDK itself is to run the anti-addiction query after a login. */
    boolean needHostingAddictionByAllIn();

    void initSDK(Application application);

    /**
     * Shows the channel's exit prompt and returns true, or returns false when the channel offers
     * none; the listener hears the user's answer.
     */
    boolean onExit(AllInExitListener listener);
}
