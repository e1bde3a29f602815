/*
 * Application subclass that loads an optional lifecycle plug-in by reflection during
 * attachBaseContext and forwards attach, create, terminate and configuration calls to it whenever
 * one loaded. GlobalData must be filled first, since the plug-in class name comes from the
 * properties it loads. A missing or broken plug-in only leaves applicationListener null, and every
 * forwarding call checks for that.
 */
package com.kwai.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.auto.task.SplashTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.internal.task.AzerothInit;

/**
 * Starts the SDK with the app: the shared context and settings, activity tracking, the application
 * plug-in named in the SDK properties (which gets the application's own lifecycle), the ad
 * framework, the middleware, and then the splash ad task, before any activity is created.
 */
public class KwaiGameApplication extends Application {

    private static final String TAG = "KwaiGameApplication";
    private static final String KEY_PLUGIN_APPLICATION = "plugin_application";

    private IApplicationListener applicationListener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must come before the property lookup below; until init runs getProperties is empty and
        // no plug-in would ever be found.
        GlobalData.init(this);
        String listenerClass = GlobalData.getProperties().getProperty(KEY_PLUGIN_APPLICATION);
        if (!TextUtils.isEmpty(listenerClass)) {
            try {
                // The named class needs an accessible no-argument constructor and must implement
                // IApplicationListener; any failure, including the cast, is caught and logged, and
                // startup goes on without a plug-in.
                applicationListener = (IApplicationListener) Class.forName(listenerClass).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Flog.e(TAG, "load application plug-in " + listenerClass + " failed: " + e);
            }
        }
        if (applicationListener != null) {
            // The plug-in gets the raw base context, not this application.
            applicationListener.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityLifeCycleManager.getInstance().register(this);
        if (applicationListener != null) {
            applicationListener.onProxyCreate(this);
        }
        ADApi.getApi().onAppCreate(this);
        AzerothInit.onAppCreate(this);
        new SplashTask().run();
    }

    @Override
    public void onTerminate() {
        // The plug-in hears of termination before the superclass does.
        if (applicationListener != null) {
            applicationListener.onProxyTerminate();
        }
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (applicationListener != null) {
            applicationListener.onProxyConfigurationChanged(newConfig);
        }
    }
}
