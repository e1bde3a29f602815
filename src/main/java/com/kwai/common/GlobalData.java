package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.kwai.common.utils.AllInSdkUtil;

import java.lang.ref.WeakReference;
import java.util.Properties;

/**
 * What the whole SDK shares: the application context and the SDK properties (set when the
 * application starts) and the game's main activity (set by the SDK init).
 */
public class GlobalData {

    /** The asset that ships the SDK settings (app id, channel, plug-in class names ...). */
    public static final String SDK_PROPERTIES = "kwai_game_sdk.properties";

    private static final String KEY_PUBLISH_APP_MARKET = "publish_app_market";
    private static final String KEY_CHANNEL = "channel";

    private static Context sContext;
    private static WeakReference<Activity> sMainActivity;
    private static Properties sProperties = new Properties();

    /**
     * Keeps the application context and loads the SDK properties. The application calls this with
     * itself from attachBaseContext, before its getApplicationContext answers, so an Application
     * is kept as it is.
     */
    public static void init(Context context) {
        Context appContext = context instanceof Application ? context : context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
        sProperties = AllInSdkUtil.getAssetConfigLines(context, SDK_PROPERTIES);
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setMainActivity(Activity activity) {
        sMainActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public static Activity getMainActivity() {
        return sMainActivity == null ? null : sMainActivity.get();
    }

    /** Never null: empty until init has loaded the asset. */
    public static Properties getProperties() {
        return sProperties;
    }

    /** The market the app is published on; the SDK channel when the properties name none. */
    public static String getPublishAppMarket() {
        return sProperties.getProperty(KEY_PUBLISH_APP_MARKET, sProperties.getProperty(KEY_CHANNEL, ""));
    }
}
