package com.kwai.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * A listener for the game's activity events, registered through
 * {@link KwaiGameSDK#addActivityLifeCycleListener}. Every hook does nothing here: a listener
 * overrides the ones it needs.
 */
public class ActivityLifeCycleListenerImpl {

    /** An activity of the app came to the front. */
    public void onResume(Activity activity) {
    }

    /** The game handed its activity's onRestart to the SDK. */
    public void onRestart(Activity activity) {
    }

    /** The game handed its activity's configuration change to the SDK. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    /** The game handed an activity result to the SDK. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
