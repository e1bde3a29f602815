package com.kwai.allin.ad.auto.face;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A host of the splash ad (an overlay on an activity, or a dedicated activity) as the splash
 * holder drives it.
 */
public interface ISplash {

    /**
     * Closes the host.
     */
    void finish();

    /**
     * The activity the splash is shown in, or null before there is one.
     */
    Activity getActivity();

    /**
     * The view group the splash ad is put into.
     */
    ViewGroup getContentView();

    /**
     * The splash ad's load result; canShow is false when it failed.
     */
    void onAdLoad(boolean canShow);

    /**
     * Puts the channel's splash view into the host.
     */
    void refreshView(View view);

    /**
     * Brings the host up and attaches the splash holder to it.
     */
    void showSplash();
}
