package com.kwai.allin.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.kwai.allin.ad.base.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the application context, the game's main activity and the activity on top, and tells the
 * listeners of shown ads about the activity lifecycle: the root activity coming back after another
 * activity covered it (the ad's own screen closed), and the app going to background and back.
 */
public class LifeUtil {

    private static final String TAG = "LifeUtil";

    private static volatile LifeUtil sInstance;

    private Context mAppContext;
    private WeakReference<Activity> mMainActivity;
    private WeakReference<Activity> mCurrentActivity;
    private boolean mCallbacksRegistered;
    private int mStartedActivities;
    private boolean mInBackground;
    /**
     * One listener per slot; a later show of the slot replaces it.
     */
    private final Map<String, LifeListener> mListeners = new LinkedHashMap<>();

    private LifeUtil() {
    }

    public static LifeUtil getInstance() {
        if (sInstance == null) {
            synchronized (LifeUtil.class) {
                if (sInstance == null) {
                    sInstance = new LifeUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Takes the application context; an activity passed here becomes the main activity. The
     * lifecycle callbacks are registered on the application once.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            mMainActivity = new WeakReference<>((Activity) context);
            if (getCurrentActivityRef() == null) {
                mCurrentActivity = new WeakReference<>((Activity) context);
            }
        }
        Context appContext = context.getApplicationContext();
        mAppContext = appContext != null ? appContext : context;
        if (!mCallbacksRegistered && mAppContext instanceof Application) {
            ((Application) mAppContext).registerActivityLifecycleCallbacks(mCallbacks);
            mCallbacksRegistered = true;
        }
    }

    /**
     * The application (null before init).
     */
    public Context getAppContext() {
        return mAppContext;
    }

    public Activity getMainActivity() {
        return mMainActivity == null ? null : mMainActivity.get();
    }

    /**
     * The activity last created or resumed that is not finishing, else the main activity.
     */
    public Activity getCurrentActivity() {
        Activity current = getCurrentActivityRef();
        return current != null ? current : getMainActivity();
    }

    private Activity getCurrentActivityRef() {
        Activity current = mCurrentActivity == null ? null : mCurrentActivity.get();
        return current == null || current.isFinishing() ? null : current;
    }

    public void register(String slotId, LifeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.put(slotId, listener);
        }
    }

    private List<Map.Entry<String, LifeListener>> listeners() {
        synchronized (mListeners) {
            return new ArrayList<>(mListeners.entrySet());
        }
    }

    private void unregister(String slotId, LifeListener listener) {
        synchronized (mListeners) {
            if (mListeners.get(slotId) == listener) {
                mListeners.remove(slotId);
            }
        }
    }

    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivities++;
            if (mStartedActivities == 1 && mInBackground) {
                mInBackground = false;
                Log.d(TAG, "app foreground");
                for (Map.Entry<String, LifeListener> entry : listeners()) {
                    entry.getValue().onForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mCurrentActivity = new WeakReference<>(activity);
            for (Map.Entry<String, LifeListener> entry : listeners()) {
                LifeListener listener = entry.getValue();
                if (listener.isRoot(activity)) {
                    boolean cameBack = listener.mRootPaused && listener.mRootCovered;
                    listener.mRootPaused = false;
                    listener.mRootCovered = false;
                    if (cameBack) {
                        Log.d(TAG, "root activity resume:" + entry.getKey());
                        unregister(entry.getKey(), listener);
                        listener.onRootActivityResume();
                    }
                } else if (listener.mRootPaused) {
                    listener.mRootCovered = true;
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (Map.Entry<String, LifeListener> entry : listeners()) {
                LifeListener listener = entry.getValue();
                if (listener.isRoot(activity)) {
                    listener.mRootPaused = true;
                    listener.mRootCovered = false;
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mStartedActivities > 0) {
                mStartedActivities--;
            }
            if (mStartedActivities == 0 && !mInBackground) {
                mInBackground = true;
                Log.d(TAG, "app background");
                for (Map.Entry<String, LifeListener> entry : listeners()) {
                    entry.getValue().onBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mCurrentActivity != null && mCurrentActivity.get() == activity) {
                mCurrentActivity = null;
            }
        }
    };

    /**
     * Lifecycle hooks of one shown ad. The root activity is the one the ad was shown from.
     */
    public static class LifeListener {

        private final WeakReference<Activity> mRoot;
        private boolean mRootPaused;
        private boolean mRootCovered;

        public LifeListener(Activity activity) {
            mRoot = new WeakReference<>(activity);
        }

        private boolean isRoot(Activity activity) {
            return activity != null && mRoot.get() == activity;
        }

        /**
         * The root activity is back on top after another activity (the ad's) covered it. Called
         * once; the listener is dropped afterwards.
         */
        public void onRootActivityResume() {
        }

        /**
         * The app went to background while the ad is registered.
         */
        public void onBackground() {
        }

        /**
         * The app came back to foreground while the ad is registered.
         */
        public void onForeground() {
        }
    }
}
