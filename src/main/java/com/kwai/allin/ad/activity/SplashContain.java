/*
 * Shows the splash ad as an overlay on the first activity created after construction, instead of
 * opening an activity of its own. The constructor registers app-wide lifecycle callbacks and arms
 * a 5 s timeout. onActivityCreated adopts that first activity, adds a full-screen container to its
 * decor view and arms a 10 s cap. showSplash attaches BaseHolderSplash at once if the container
 * exists, or defers until creation through mNeedCallShow. Either timer, once fired, removes the
 * overlay, cancels all posted tasks, unregisters the callbacks and calls the holder's onFinish.
 */
package com.kwai.allin.ad.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.auto.face.ISplash;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ResUtil;
import com.kwai.allin.ad.holder.BaseHolderSplash;

import java.lang.ref.WeakReference;

public class SplashContain implements Application.ActivityLifecycleCallbacks, ISplash {

    private static final String TAG = "SplashContain";
    /**
     * Set when showSplash runs before any activity exists. It is consumed once in
     * onActivityCreated.
     */
    private boolean mNeedCallShow;
    /**
     * Once set, it blocks later activities from being adopted.
     */
    private WeakReference<Activity> mWeakAct;
    private ViewGroup mContainView;
    private boolean mIsClose;

    /**
     * Uses the main looper, so both timers run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "close run");
            mIsClose = true;
            release();
            BaseHolderSplash splash = BaseHolderSplash.getInstance();
            if (splash != null) {
                splash.onFinish();
            }
        }
    };

    /**
     * Kept separate from closeTask so onAdLoad can cancel the 5 s timeout without touching the 10
     * s cap.
     */
    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "time task run");
            closeTask.run();
        }
    };

    public SplashContain() {
        ((Application) LifeUtil.getInstance().getAppContext()).registerActivityLifecycleCallbacks(this);
        mHandler.postDelayed(timeTask, 5000);// close if the ad has not loaded in time
    }

    private void release() {
        // Before any activity was created there is no container to remove, but the tasks and
        // callbacks still go, so an activity created after the close gets no splash.
        if (mContainView != null) {
            ViewParent parent = mContainView.getParent();
            Log.d(TAG, "" + parent);
            if (parent != null) {
                ((ViewGroup) parent).removeView(mContainView);
            } else {
                Log.d(TAG, "release with p is null");
            }
        }
        // A null token removes every pending task, both the timeout and the cap.
        mHandler.removeCallbacksAndMessages(null);
        ((Application) LifeUtil.getInstance().getAppContext()).unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void finish() {
        // Unlike closeTask, this path does not call the holder's onFinish.
        release();
    }

    @Override
    public Activity getActivity() {
        // Returns null before any activity was adopted, and after it was collected.
        if (mWeakAct != null && mWeakAct.get() != null) {
            return mWeakAct.get();
        }
        return null;
    }

    @Override
    public ViewGroup getContentView() {
        Log.d(TAG, "" + mContainView);
        return mContainView;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d(TAG, this + "onActivityCreated:" + activity);
        // Only the first created activity is adopted; later ones are ignored.
        if (mWeakAct != null) {
            return;
        }
        // The cap counts from activity creation. Example: built at t=0, activity at 1 s, ad loaded
        // at 2 s. The 5 s timeout is cancelled and the overlay closes at 11 s.
        mHandler.postDelayed(closeTask, 10000);
        mWeakAct = new WeakReference<>(activity);
        //add contain view
        {
            mContainView = new FrameLayout(activity);
            int resId = ResUtil.getDrawable(LifeUtil.getInstance().getAppContext(), "allin_ad_splash");
            // A non-positive id is skipped and the container keeps no background.
            if (resId > 0) {
                mContainView.setBackgroundResource(resId);
            }
            ((ViewGroup)activity.getWindow().getDecorView()).addView(mContainView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        //check pending
        {
            // showSplash came earlier, so the attach it asked for runs now that the container
            // exists.
            if (mNeedCallShow) {
                if (BaseHolderSplash.getInstance() != null) {
                    BaseHolderSplash.getInstance().attachActivity(activity);
                    mNeedCallShow = false;
                } else {
                    Log.d("SPLASH", "call onCreate fail");
                }
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, String.format("activity onActivityResumed & :%s", mIsClose));
        // When the adopted activity has been collected, get returns null and equals fails. Events
        // are forwarded only for the adopted activity.
        if (mWeakAct != null && activity.equals(mWeakAct.get())) {
            if (BaseHolderSplash.getInstance() != null) {
                BaseHolderSplash.getInstance().onResume(activity);
            }
        }
        return;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mWeakAct != null && activity.equals(mWeakAct.get())) {
            if (BaseHolderSplash.getInstance() != null) {
                BaseHolderSplash.getInstance().onPause();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onAdLoad(boolean canShow) {
        Log.d("SPLASH", "onAdLoad:" + canShow);
        // Only a showable ad cancels the 5 s timeout; false leaves it running.
        if (canShow) {
            mHandler.removeCallbacks(timeTask);
        }
    }

    @Override
    public void refreshView(View contentView) {
        // Requires onActivityCreated to have run, since mContainView is created there.
        mContainView.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void showSplash() {
        // An activity and a container both present means the overlay is already in place.
        if (getActivity() != null && getContentView() != null) {//已经显示
            if (BaseHolderSplash.getInstance() != null) {
                BaseHolderSplash.getInstance().attachActivity(getActivity());
            }
        } else {
            mNeedCallShow = true;
            Log.d("SPLASH", "activity is null");
        }
    }
}
