package com.kwai.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A plug-in that takes part in the application's own lifecycle; the application hands each of
 * these calls to it.
 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Context base);

    void onProxyCreate(Application application);

    void onProxyTerminate();

    void onProxyConfigurationChanged(Configuration newConfig);
}
