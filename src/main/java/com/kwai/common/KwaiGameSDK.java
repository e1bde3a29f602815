/*
 * Static entry points that add or remove an activity lifecycle listener on the single
 * ActivityLifeCycleManager instance, so callers need not reach the manager themselves.
 */
package com.kwai.common;

/**
 * Registration of the SDK's activity listeners.
 */
public class KwaiGameSDK {

    public static void addActivityLifeCycleListener(ActivityLifeCycleListenerImpl listener) {
        ActivityLifeCycleManager.getInstance().addListener(listener);
    }

    public static void removeActivityLifeCycleListener(ActivityLifeCycleListenerImpl listener) {
        ActivityLifeCycleManager.getInstance().removeListener(listener);
    }
}
