/*
 * Stand-in for the ad network library's reward video (the library is an outside service, not
 * rebuilt here). It "plays" a plain placeholder instead of a fetched video. loadAd() answers on the
 * main thread: onAdLoad when the library is initialised, the slot named and the device online, else
 * onAdFailed with the reason. showAd(activity) plays the loaded ad once in a full-screen dialog
 * ("Reward video AD <posId>" and a "Close" control): onVideoStart when it is up; after PLAY_MS of
 * play onVideoCompletion, then the dialog closes and onVideoCloseAfterComplete follows; closing it
 * earlier (Close or the back key) reports onVideoClose(played milliseconds) instead. Showing an ad
 * that is not loaded, or again, or with no live activity, reports onVideoError.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

public class VivoVideoAd {

    private static final String TAG = "VivoVideoAd";

    /** How long the placeholder video plays. */
    private static final long PLAY_MS = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private final VideoAdListener mListener;

    /** True from a successful load until the video is shown; each loaded video plays once. */
    private boolean mReady;
    private long mStartedAt;
    private boolean mCompleted;

    public VivoVideoAd(Activity activity, VideoAdParams params, VideoAdListener listener) {
        mPosId = params == null ? null : params.getPosId();
        mListener = listener;
    }

    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VivoAdError error = VivoAdManager.getInstance().checkRequest(mPosId);
                if (error != null) {
                    VOpenLog.d(TAG, "load failed " + mPosId + " " + error);
                    if (mListener != null) {
                        mListener.onAdFailed(error.getErrorMsg() + "/" + error.getErrorCode());
                    }
                    return;
                }
                mReady = true;
                VOpenLog.d(TAG, "loaded " + mPosId);
                if (mListener != null) {
                    mListener.onAdLoad();
                }
            }
        });
    }

    public void showAd(final Activity activity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReady) {
                    error("video is not loaded or was already played");
                    return;
                }
                if (activity == null || activity.isFinishing()) {
                    error("no activity to play the video in");
                    return;
                }
                mReady = false;
                play(activity);
            }
        });
    }

    private void play(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        FrameLayout content = new FrameLayout(activity);
        content.setBackgroundColor(Color.BLACK);

        TextView video = new TextView(activity);
        video.setText("Reward video AD " + mPosId);
        video.setTextColor(Color.WHITE);
        video.setGravity(Gravity.CENTER);
        content.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(activity);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                mCompleted = true;
                VOpenLog.d(TAG, "completed " + mPosId);
                if (mListener != null) {
                    mListener.onVideoCompletion();
                }
                dialog.dismiss();
            }
        };

        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mListener == null) {
                    return;
                }
                if (mCompleted) {
                    VOpenLog.d(TAG, "closed after completion " + mPosId);
                    mListener.onVideoCloseAfterComplete();
                } else {
                    mHandler.removeCallbacks(complete);
                    int played = (int) (SystemClock.uptimeMillis() - mStartedAt);
                    VOpenLog.d(TAG, "closed early at " + played + " ms " + mPosId);
                    mListener.onVideoClose(played);
                }
            }
        });
        dialog.show();
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(complete, PLAY_MS);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VOpenLog.d(TAG, "start " + mPosId);
                if (mListener != null) {
                    mListener.onVideoStart();
                }
            }
        });
    }

    private void error(String msg) {
        VOpenLog.d(TAG, "video error " + mPosId + " " + msg);
        if (mListener != null) {
            mListener.onVideoError(msg);
        }
    }
}
