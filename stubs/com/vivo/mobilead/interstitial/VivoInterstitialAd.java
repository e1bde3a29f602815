/*
 * Stand-in for the ad network library's interstitial (the library is an outside service, not
 * rebuilt here). It serves a plain placeholder instead of a fetched creative. load() answers on the
 * main thread: onAdReady when the library is initialised, the slot named and the device online,
 * else onAdFailed with the reason. showAd() shows the loaded ad once, as a plain dialog with an
 * "AD <posId>" box (a tap reports onAdClick) and a "Close" control: onAdShow when it is up,
 * onAdClosed when it goes (Close or the back key). Showing an ad that is not loaded, or showing it
 * again, or with no live activity, reports onAdFailed.
 */
package com.vivo.mobilead.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

public class VivoInterstitialAd {

    private static final String TAG = "VivoInterstitialAd";

    private static final int ERROR_NOT_READY = 1004;
    private static final int ERROR_NO_ACTIVITY = 1005;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mPosId;
    private final IAdListener mListener;

    /** True from a successful load until the ad is shown; each loaded ad shows once. */
    private boolean mReady;

    public VivoInterstitialAd(Activity activity, InterstitialAdParams params, IAdListener listener) {
        mActivity = activity;
        mPosId = params == null ? null : params.getPosId();
        mListener = listener;
    }

    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VivoAdError error = VivoAdManager.getInstance().checkRequest(mPosId);
                if (error != null) {
                    VOpenLog.d(TAG, "load failed " + mPosId + " " + error);
                    fail(error);
                    return;
                }
                mReady = true;
                VOpenLog.d(TAG, "loaded " + mPosId);
                if (mListener != null) {
                    mListener.onAdReady();
                }
            }
        });
    }

    public void showAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReady) {
                    fail(new VivoAdError(ERROR_NOT_READY, "ad is not loaded or was already shown"));
                    return;
                }
                if (mActivity == null || mActivity.isFinishing()) {
                    fail(new VivoAdError(ERROR_NO_ACTIVITY, "no activity to show the ad in"));
                    return;
                }
                mReady = false;
                show();
            }
        });
    }

    private void show() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        TextView close = new TextView(mActivity);
        close.setText("Close");
        close.setGravity(Gravity.RIGHT);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView ad = new TextView(mActivity);
        ad.setText("AD " + mPosId);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x30, 0x60, 0xA0));
        ad.setGravity(Gravity.CENTER);
        ad.setMinHeight(300);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VOpenLog.d(TAG, "click " + mPosId);
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
        content.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                VOpenLog.d(TAG, "closed " + mPosId);
                if (mListener != null) {
                    mListener.onAdClosed();
                }
            }
        });
        dialog.show();
        VOpenLog.d(TAG, "show " + mPosId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdShow();
                }
            }
        });
    }

    private void fail(VivoAdError error) {
        if (mListener != null) {
            mListener.onAdFailed(error);
        }
    }
}
