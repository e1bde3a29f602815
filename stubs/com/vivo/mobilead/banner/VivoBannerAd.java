/*
 * Stand-in for the ad network library's banner (the library is an outside service, not rebuilt
 * here). It serves a plain placeholder instead of a fetched creative: the ad view exists from the
 * constructor on (empty until loaded) so the host can place it; the load starts at once and
 * answers on the main thread. With the library initialised, a slot id and a network, the view is
 * filled with a coloured "AD <posId>" box and a "Close" control and onAdReady is reported;
 * otherwise onAdFailed with the reason. onAdShow follows once the loaded view is on screen
 * (attached and visible), onAdClick on a tap of the ad, onAdClosed on a tap of "Close".
 * destroy() stops every further callback.
 */
package com.vivo.mobilead.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

public class VivoBannerAd {

    private static final String TAG = "VivoBannerAd";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private final IAdListener mListener;
    private final BannerView mView;

    private boolean mLoaded;
    private boolean mShowReported;
    private boolean mDestroyed;

    public VivoBannerAd(Activity activity, BannerAdParams params, IAdListener listener) {
        mPosId = params == null ? null : params.getPosId();
        mListener = listener;
        mView = new BannerView(activity);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        });
    }

    public View getAdView() {
        return mView;
    }

    public void destroy() {
        if (!mDestroyed) {
            VOpenLog.d(TAG, "destroy " + mPosId);
        }
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void fetch() {
        if (mDestroyed) {
            return;
        }
        VivoAdError error = VivoAdManager.getInstance().checkRequest(mPosId);
        if (error != null) {
            VOpenLog.d(TAG, "load failed " + mPosId + " " + error);
            if (mListener != null) {
                mListener.onAdFailed(error);
            }
            return;
        }
        mView.fill();
        mLoaded = true;
        VOpenLog.d(TAG, "loaded " + mPosId);
        if (mListener != null) {
            mListener.onAdReady();
        }
        checkShown();
    }

    /** Reports the impression once: the loaded view is attached to a window and visible. */
    private void checkShown() {
        if (mLoaded && !mShowReported && !mDestroyed && mView.isShown()) {
            mShowReported = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed && mListener != null) {
                        VOpenLog.d(TAG, "show " + mPosId);
                        mListener.onAdShow();
                    }
                }
            });
        }
    }

    /** The banner's view: the placeholder box once loaded, watching when it comes on screen. */
    private class BannerView extends FrameLayout {

        BannerView(Context context) {
            super(context);
        }

        void fill() {
            Context context = getContext();
            TextView ad = new TextView(context);
            ad.setText("AD " + mPosId);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0x30, 0x60, 0xA0));
            ad.setGravity(Gravity.CENTER);
            ad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDestroyed && mListener != null) {
                        VOpenLog.d(TAG, "click " + mPosId);
                        mListener.onAdClick();
                    }
                }
            });
            addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView close = new TextView(context);
            close.setText("Close");
            close.setTextColor(Color.WHITE);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDestroyed && mListener != null) {
                        VOpenLog.d(TAG, "closed " + mPosId);
                        mListener.onAdClosed();
                    }
                }
            });
            addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT));
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            checkShown();
        }

        @Override
        protected void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            checkShown();
        }
    }
}
