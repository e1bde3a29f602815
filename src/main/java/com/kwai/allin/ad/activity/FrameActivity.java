/*
 * Launches an empty activity for a caller that needs an activity of its own. The caller's listener
 * is kept in a static field and receives the create, resume, pause and finish events of the
 * launched instance. release finishes the latest instance from anywhere. Because the state is
 * static, only one listener is active at a time, and a second start replaces the first listener.
 */
package com.kwai.allin.ad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.lang.ref.WeakReference;

public class FrameActivity extends Activity {

    private static WeakReference<Activity> mCurrentActivity;
    private static ActivityListener mListener;

    public static boolean startActivity(Activity activity, ActivityListener listener) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, FrameActivity.class));
            // The listener is stored after the launch is requested. The new instance reads it in
            // onCreate.
            mListener = listener;
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare View is the content, so the screen shows nothing of its own.
        setContentView(new View(this));
        if (mListener != null) {
            mListener.onCreate(this);
        }
        // Kept weakly so release can reach this instance without keeping it alive.
        mCurrentActivity = new WeakReference<Activity>(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mListener != null){
            mListener.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mListener != null){
            mListener.onPause(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if(mListener != null){
            mListener.onFinish(this);
        }
        // Cleared after onFinish, so later lifecycle events no longer reach the old listener until
        // a new start supplies one.
        mListener = null;
    }

    public static void release(){
        if(mCurrentActivity != null){
            Activity act = mCurrentActivity.get();
            // An instance that is already finishing is left alone. Otherwise finish also delivers
            // onFinish to the listener.
            if(act != null && !act.isFinishing()){
                act.finish();
                mCurrentActivity.clear();
            }
        }
    }

    public interface ActivityListener {
        void onCreate(Activity activity);
        void onResume(Activity activity);
        void onPause(Activity activity);
        void onFinish(Activity activity);
    }
}
