/*
 * Loads and shows a vivo splash ad inside the container provided by BaseHolderSplash, and forwards
 * the SDK's splash callbacks to the cell's listener. onActivityCreate builds the ad from the
 * stored params builder and starts loading. onActivityResume records the hosting
 * SplashContainActivity, so dismissal or a failed load can finish it; each of those two outcomes
 * reports a close and then calls next(). onRelease closes the ad and strips vivo splash view
 * groups still attached to the activity's decor view.
 */
package com.kwai.allin.ad.impl.vivo;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.holder.BaseHolderSplash;
import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;

public class HolderSplash extends BaseHolderSplash {

    public boolean canJump = false;
    private VivoSplashAd splashAd;
    private Activity mActivity;
    /**
     * build() is called on it in each onActivityCreate, so every load uses the parameters held at
     * that moment.
     */
    private final SplashAdParams.Builder mBuilder;

    public HolderSplash(ADCell cell, SplashAdParams.Builder builder) {
        super(cell);
        mBuilder = builder;
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // The container is painted white before the load starts.
        getContainer().setBackgroundColor(Color.WHITE);
        splashAd = new VivoSplashAd(activity, splashListener, mBuilder.build());
        splashAd.loadAd();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        Log.d("splash", "call channel release");
        // splashAd is assigned only in onActivityCreate; a splash closed by its time limit before
        // any activity held it has none.
        if (splashAd != null) {
            splashAd.close();
        }
        if (getActivity() != null) {
            // Scanning starts at the decor view, with depth 1 used only to indent the log output.
            deepToCheck((ViewGroup) getActivity().getWindow().getDecorView(), 1);
        }
    }

    // Walks the view tree and removes the first view group left behind by the vivo splash SDK.
    private void deepToCheck(ViewGroup viewGroup, int depth) {
        int childNum = viewGroup.getChildCount();
        // The scan of a group stops at its first child that is the content frame or a ViewStub, so
        // only the children before it are visited.
        for (int i = 0; i < childNum && !(viewGroup.getChildAt(i).getId() == android.R.id.content
                || viewGroup.getChildAt(i) instanceof ViewStub); i++) {
            View child = viewGroup.getChildAt(i);
            Log.d("SPLASH", getSpace(depth) + child.toString());
            if (child instanceof ViewGroup) {
                // Views are matched by class-name prefix. Removing a match ends the scan of this
                // group only; the caller's loop goes on with its own remaining children, so
                // matches in other branches can still be removed.
                if (child.getClass().getName().startsWith("com.vivo.mobilead.splash")) {
                    viewGroup.removeView(child);
                    return;
                }
                deepToCheck(((ViewGroup) child), depth + 1);
            }
        }
    }

    /**
     * Builds the log indent, for example depth 3 gives "---".
     */
    private String getSpace(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append("-");
        }
        return sb.toString();
    }

    /**
     * The activity is recorded only when it is a SplashContainActivity and only once
     * onActivityCreate has created the ad.
     */
    public void onActivityResume(Activity activity) {
        if (activity instanceof SplashContainActivity) {
            if (splashAd != null) {
                mActivity = activity;
            }
        }
    }

    private SplashAdListener splashListener = new SplashAdListener() {

        @Override
        public void onADDismissed() {
            Log.d("vivo", "onADDismissed");
            if (mCell.listener != null) {
                mCell.listener.onAdDidClose(
                        ADConstant.AD_TYPE_SPLASH,
                        mCell.callFrom,
                        mCell.channel,
                        mCell.slotId);
            }
            // The host activity is finished only if onActivityResume recorded it; next() runs in
            // either case.
            if (mActivity != null) {
                mActivity.finish();
            }
            next();
        }

        @Override
        public void onNoAD(AdError error) {
            // A failed load is reported to the listener as a close rather than as a load error,
            // then follows the same finish-and-next path as a dismissal.
            Log.d("vivo", error.toString());
            if (mCell.listener != null) {
                mCell.listener.onAdDidClose(
                        ADConstant.AD_TYPE_SPLASH,
                        mCell.callFrom,
                        mCell.channel,
                        mCell.slotId);
            }
            if (mActivity != null) {
                mActivity.finish();
            }
            next();
        }

        @Override
        public void onADPresent() {
            Log.d("vivo", "onADPresent");
            // Presentation reports load and show back to back, with the load given code 0 and
            // message "success".
            if (mCell.listener != null) {
                mCell.listener.onAdDidLoad(
                        ADConstant.AD_TYPE_SPLASH,
                        mCell.callFrom,
                        mCell.channel,
                        mCell.slotId,
                        0,
                        "success",
                        null);
            }
            if (mCell.listener != null) {
                mCell.listener.onAdDidShow(
                        ADConstant.AD_TYPE_SPLASH,
                        mCell.callFrom,
                        mCell.channel,
                        mCell.slotId);
            }
        }

        @Override
        public void onADClicked() {
            Log.d("vivo", "onADClicked");
            if (mCell.listener != null) {
                mCell.listener.onAdDidClick(
                        ADConstant.AD_TYPE_SPLASH,
                        mCell.callFrom,
                        mCell.channel,
                        mCell.slotId);
            }
        }
    };

    /**
     * Always true for this channel.
     */
    @Override
    public boolean canStartActivity() {
        return true;
    }
}
