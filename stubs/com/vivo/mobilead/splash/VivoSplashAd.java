/*
 * Stand-in for the ad network library's splash (the library is an outside service, not rebuilt
 * here). It shows a plain placeholder instead of a fetched creative. loadAd() answers on the main
 * thread: when the library is initialised, the slot named, the device online and the activity
 * alive, a full-screen SplashView ("AD <posId>", the app title and description, a "Skip" control)
 * is put over the activity's window (a child of its decor view, as the host's clean-up looks for)
 * and onADPresent is reported; otherwise onNoAD with the reason. The splash then ends with
 * onADDismissed after SHOW_MS, on "Skip", or after a tap on the ad (onADClicked first). close()
 * takes the view away and stops every further callback.
 */
package com.vivo.mobilead.splash;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

public class VivoSplashAd {

    private static final String TAG = "VivoSplashAd";

    private static final int ERROR_NO_ACTIVITY = 1005;

    /** How long the placeholder splash stays up unless skipped or tapped. */
    private static final long SHOW_MS = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final SplashAdListener mListener;
    private final SplashAdParams mParams;

    private SplashView mView;
    /** Set once the splash has ended (dismissed or closed): no callback follows. */
    private boolean mEnded;

    private final Runnable mTimeUp = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public VivoSplashAd(Activity activity, SplashAdListener listener, SplashAdParams params) {
        mActivity = activity;
        mListener = listener;
        mParams = params;
    }

    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEnded) {
                    return;
                }
                String posId = mParams == null ? null : mParams.getPosId();
                VivoAdError error = VivoAdManager.getInstance().checkRequest(posId);
                if (error == null && (mActivity == null || mActivity.isFinishing())) {
                    error = new VivoAdError(ERROR_NO_ACTIVITY, "no activity to show the splash in");
                }
                if (error != null) {
                    VOpenLog.d(TAG, "no ad " + posId + " " + error);
                    mEnded = true;
                    if (mListener != null) {
                        mListener.onNoAD(new AdError(error.getErrorCode(), error.getErrorMsg()));
                    }
                    return;
                }
                mView = new SplashView(mActivity, posId);
                ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mView,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                VOpenLog.d(TAG, "present " + posId);
                if (mListener != null) {
                    mListener.onADPresent();
                }
                mHandler.postDelayed(mTimeUp, SHOW_MS);
            }
        });
    }

    public void close() {
        mEnded = true;
        mHandler.removeCallbacksAndMessages(null);
        removeView();
    }

    private void dismiss() {
        if (mEnded) {
            return;
        }
        close();
        VOpenLog.d(TAG, "dismissed");
        if (mListener != null) {
            mListener.onADDismissed();
        }
    }

    private void removeView() {
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }

    /** The placeholder splash laid over the activity. */
    private class SplashView extends FrameLayout {

        SplashView(Context context, String posId) {
            super(context);
            setBackgroundColor(Color.WHITE);
            // The view takes every touch, so nothing under the splash is reached while it shows.
            setClickable(true);

            // The creative is laid out for the orientation asked for: app line beside it in
            // landscape, under it in portrait.
            boolean landscape = mParams.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
            LinearLayout body = new LinearLayout(context);
            body.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            body.setGravity(Gravity.CENTER);

            TextView ad = new TextView(context);
            ad.setText("AD " + posId);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0x30, 0x60, 0xA0));
            ad.setGravity(Gravity.CENTER);
            ad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEnded) {
                        return;
                    }
                    VOpenLog.d(TAG, "click");
                    if (mListener != null) {
                        mListener.onADClicked();
                    }
                    dismiss();
                }
            });
            body.addView(ad, landscape
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

            String title = mParams.getAppTitle();
            String desc = mParams.getAppDesc();
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc)) {
                TextView app = new TextView(context);
                app.setText(TextUtils.isEmpty(desc) ? title : TextUtils.isEmpty(title) ? desc : title + "\n" + desc);
                app.setTextColor(Color.BLACK);
                app.setGravity(Gravity.CENTER);
                body.addView(app, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            addView(body, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView skip = new TextView(context);
            skip.setText("Skip");
            skip.setTextColor(Color.BLACK);
            skip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VOpenLog.d(TAG, "skip");
                    dismiss();
                }
            });
            addView(skip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT));
        }
    }
}
