package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;

import com.kwai.common.cloudgame.CloudRunMode;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.log.Flog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities (registered by the application at start): which ones are alive and
 * which came to the front last, whether the app is in the background, and hands activity events to
 * the listeners added through {@link KwaiGameSDK}.
 */
public class ActivityLifeCycleManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityLifeCycleManager";

    private static final ActivityLifeCycleManager INSTANCE = new ActivityLifeCycleManager();

    /** Live activities; the last one is the one that came to the front last. */
    private final List<Activity> activities = new ArrayList<>();
    private final List<ActivityLifeCycleListenerImpl> listeners = new CopyOnWriteArrayList<>();
    private int startedCount;
    private boolean inBackground;

    private ActivityLifeCycleManager() {
    }

    public static ActivityLifeCycleManager getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /** The live activity that came to the front last, or null when none is alive. */
    public Activity getLastActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /** Finishes every live activity and ends the process. */
    public void exitApp() {
        List<Activity> alive;
        synchronized (activities) {
            alive = new ArrayList<>(activities);
        }
        Flog.d(TAG, "exitApp: finishing " + alive.size() + " activities");
        for (Activity activity : alive) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    void addListener(ActivityLifeCycleListenerImpl listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(ActivityLifeCycleListenerImpl listener) {
        listeners.remove(listener);
    }

    public void onRestart(Activity activity) {
        for (ActivityLifeCycleListenerImpl listener : listeners) {
            listener.onRestart(activity);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (ActivityLifeCycleListenerImpl listener : listeners) {
            listener.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityLifeCycleListenerImpl listener : listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** A new activity may carry cloud-game launch data; CloudRunMode reads it. */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.remove(activity);
            activities.add(activity);
        }
        CloudRunMode.onActivityCreated(activity);
    }

    /** The first activity started after the app went to the background brings it to the foreground. */
    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1 && inBackground) {
            inBackground = false;
            Flog.d(TAG, "app to foreground");
            KwaiEventHandler.postApp2Home(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
            activities.add(activity);
        }
        for (ActivityLifeCycleListenerImpl listener : listeners) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /** The app is in the background once no activity is started, unless one is only being recreated. */
    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0 && !activity.isChangingConfigurations() && !inBackground) {
            inBackground = true;
            Flog.d(TAG, "app to background");
            KwaiEventHandler.postApp2Home(true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }
}
