package com.kwai.allin.ad.newapi;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.DefaultADConfigManager;
import com.kwai.allin.ad.loadstrategy.IADSelectStrategy;
import com.kwai.allin.ad.loadstrategy.RewardVideoCloseWithoutShowExceptionManager;
import com.kwai.allin.ad.preload.ADPreloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands between the channel and the game's listener for one show request of a position. It shows
 * a loading view while the ad loads, gives up after the time limit, tries one other channel when
 * the chosen one fails to load, shows the ad as soon as it is loaded (when asked to), and records
 * shows, closes without show and completions for the exposure and selection strategies.
 */
public class ADPositionListenerProxy extends OnADSceneListener {

    private static final String TAG = "ADPositionListenerProxy";

    private final OnADSceneListener mListener;
    private final int mFrom;
    private final boolean mShow;
    private final int mAdType;

    private volatile boolean mNeedSwitchChannel = true;
    private boolean mLoadFinished;
    private boolean mTimeout;
    private boolean mShown;
    private boolean mClosed;
    private View mLoadingView;

    private final Runnable mTimeoutRun = new Runnable() {
        @Override
        public void run() {
            if (mLoadFinished || mTimeout) {
                return;
            }
            mTimeout = true;
            hideLoadingView();
            Log.d(TAG, "load time out:" + getPosition() + " seq:" + getSeq());
            Map<String, String> map = new HashMap<>();
            map.put(ADConstant.AD_KEY_AD_TYPE, String.valueOf(mAdType));
            map.put(ADConstant.AD_KEY_AD_SRC, String.valueOf(mFrom));
            map.put(ADConstant.AD_SEQ, String.valueOf(getSeq()));
            map.put(ADConstant.AD_KEY_ALLIN_POSITION, String.valueOf(getPosition()));
            Log.report(ADConstant.AD_ACTION_REPORT_TIMEOUT_RECORD, map);
            finishLoad(mAdType, mFrom, "", "", ADCode.LOAD_TIME_OUT, ADCode.code2msg(ADCode.LOAD_TIME_OUT), null);
        }
    };

    /**
     * @param listener    the game's listener (may be null)
     * @param from        source of the request, ADConstant.AD_SOURCE_*
     * @param show        show the ad through its handler as soon as it is loaded
     * @param seq         id of the request
     * @param adType      ad type of the position
     * @param positionKey the position's name
     */
    public ADPositionListenerProxy(OnADSceneListener listener, int from, boolean show, String seq, int adType, String positionKey) {
        super(seq, positionKey, System.currentTimeMillis());
        mListener = listener;
        mFrom = from;
        mShow = show;
        mAdType = adType;
        if (listener != null) {
            setScene(listener.getScene());
        }
    }

    /**
     * Posted by the caller with the time limit; gives the game a time-out failure unless a load
     * result came first. Results arriving later are dropped.
     */
    public Runnable getTimeoutRun() {
        return mTimeoutRun;
    }

    /**
     * No other channel is tried when this request fails to load.
     */
    public void updateNotNeedSwitchChannel() {
        mNeedSwitchChannel = false;
    }

    /**
     * Covers the main activity with a progress view until the load result or the time-out, unless
     * the game disabled the framework's own UI.
     */
    public void showLoadingView() {
        if (DefaultADConfigManager.getInstance().disableCustomUI()) {
            return;
        }
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ADApi.getApi().getMainActivity();
                if (activity == null || activity.isFinishing() || mLoadFinished || mTimeout || mLoadingView != null) {
                    return;
                }
                FrameLayout layer = new FrameLayout(activity);
                // Swallows touches so the game is not used while the ad loads.
                layer.setClickable(true);
                ProgressBar progressBar = new ProgressBar(activity);
                layer.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                ((ViewGroup) activity.getWindow().getDecorView()).addView(layer,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mLoadingView = layer;
            }
        });
    }

    private void hideLoadingView() {
        View loadingView = mLoadingView;
        mLoadingView = null;
        if (loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
    }

    @Override
    public void onAdDidLoad(final int adType, final int callFrom, final String channel, final String slotId,
                            final int code, final String msg, final ADHandler handler) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ADApi.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onAdDidLoad(adType, callFrom, channel, slotId, code, msg, handler);
                }
            });
            return;
        }
        if (mLoadFinished || mTimeout) {
            Log.d(TAG, "drop load result after the request ended:" + channel + " " + slotId + " " + code);
            return;
        }
        if (code != 0 && mNeedSwitchChannel && !TextUtils.isEmpty(channel)) {
            mNeedSwitchChannel = false;
            switchChannel(adType, callFrom, channel, slotId, code, msg);
            return;
        }
        finishLoad(adType, callFrom, channel, slotId, code, msg, handler);
        if (code == 0 && mShow && handler != null) {
            Activity activity = LifeUtil.getInstance().getCurrentActivity();
            if (!handler.show(activity)) {
                Log.e(TAG, "show fail:" + channel + " " + slotId);
                IADSelectStrategy.getInstance().onADExposureException(channel, mAdType, slotId);
                ADPreloadManager.onADLoadError(mAdType);
                super.onAdDidCompletion(slotId, mAdType, callFrom, channel, 101, "ad show fail");
            }
        }
    }

    /**
     * Ends the load phase and hands the result to the game.
     */
    private void finishLoad(int adType, int callFrom, String channel, String slotId, int code, String msg, ADHandler handler) {
        mLoadFinished = true;
        ADApi.getMainHandler().removeCallbacks(mTimeoutRun);
        hideLoadingView();
        super.onAdDidLoad(adType, callFrom, channel, slotId, code, msg, handler);
    }

    /**
     * Loads the position from the next channel in preload order that has a slot for it; without
     * one, the failure goes to the game. The lookup may ask the server, so it runs off the main
     * thread.
     */
    private void switchChannel(final int adType, final int callFrom, final String channel, final String slotId,
                               final int code, final String msg) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                IAD other = ADApiV2.getInstance().getOtherIAD(mAdType, channel);
                String otherSlotId = other == null ? "" : ADApiV2.getInstance().getSlotIdByAD(other, mAdType,
                        ADConfigManagerV2.getInstance().getADDriftV2(getPosition(), mFrom));
                if (other == null || TextUtils.isEmpty(otherSlotId)) {
                    Log.d(TAG, "no other channel for " + getPosition() + " after " + channel + " failed");
                    onAdDidLoad(adType, callFrom, channel, slotId, code, msg, null);
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put(ADConstant.AD_KEY_PRE_CHANNEL, String.valueOf(channel));
                map.put(ADConstant.AD_KEY_AD_PRODUCT, other.getSDKChannel());
                map.put(ADConstant.AD_KEY_AD_SLOT, otherSlotId);
                map.put(ADConstant.AD_KEY_AD_TYPE, String.valueOf(mAdType));
                map.put(ADConstant.AD_KEY_AD_ERROR_CODE, String.valueOf(code));
                map.put(ADConstant.AD_KEY_AD_ERROR_MSG, String.valueOf(msg));
                map.put(ADConstant.AD_SEQ, String.valueOf(getSeq()));
                map.put(ADConstant.AD_KEY_ALLIN_POSITION, String.valueOf(getPosition()));
                Log.report(ADConstant.AD_ACTION_SWITCH_CHANNEL_WHEN_ERROR, map);
                ADApiV2.loadADByIAD(other, ADControl.createCell(otherSlotId, mAdType, mFrom, other.getSDKChannel(),
                        ADPositionListenerProxy.this));
            }
        });
    }

    @Override
    public void onAdDidShow(int adType, int callFrom, String channel, String slotId) {
        mShown = true;
        RewardVideoCloseWithoutShowExceptionManager.onShow(channel, mAdType);
        IADSelectStrategy.getInstance().onADExposureSuccess(channel, mAdType, slotId);
        ADPreloadManager.onADShow(mAdType);
        super.onAdDidShow(mAdType, callFrom, channel, slotId);
    }

    /**
     * Passed on once per request. A close without a show counts against the channel.
     */
    @Override
    public void onAdDidClose(int adType, int callFrom, String channel, String slotId) {
        if (mClosed) {
            return;
        }
        mClosed = true;
        if (!mShown) {
            RewardVideoCloseWithoutShowExceptionManager.onException(channel, mAdType);
            IADSelectStrategy.getInstance().onADExposureException(channel, mAdType, slotId);
        }
        ADPreloadManager.onADShowComplete(mAdType);
        super.onAdDidClose(adType, callFrom, channel, slotId);
    }

    @Override
    public void onAdLoad(String channel, String slotId, int code, String msg, ADHandler handler) {
        if (mListener != null) {
            mListener.onAdLoad(channel, slotId, code, msg, handler);
        }
    }

    @Override
    public void onAdShow(String channel, String slotId) {
        if (mListener != null) {
            mListener.onAdShow(channel, slotId);
        }
    }

    @Override
    public void onAdClick(String channel, String slotId) {
        if (mListener != null) {
            mListener.onAdClick(channel, slotId);
        }
    }

    @Override
    public void onAdClose(String channel, String slotId) {
        if (mListener != null) {
            mListener.onAdClose(channel, slotId);
        }
    }

    @Override
    public void onAdCompletion(String channel, int code, String msg) {
        if (mListener != null) {
            mListener.onAdCompletion(channel, code, msg);
        }
    }

    @Override
    public void onAdReward(String channel, String slotId, int code, String msg) {
        if (mListener != null) {
            mListener.onAdReward(channel, slotId, code, msg);
        }
    }
}
