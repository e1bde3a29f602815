package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Time limit of one preload: its runnable, once posted and run, reports the time-out and gives the
 * preload's listener a failed load, so the preload chain moves on when a channel never answers.
 */
public class ADTimeOutListener {

    private static final String TAG = "ADTimeOutListener";

    private final OnADSceneListener mListener;

    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "preload time out, seq:" + mListener.getSeq());
            Map<String, String> map = new HashMap<>();
            map.put(ADConstant.AD_KEY_AD_SRC, String.valueOf(ADConstant.AD_SOURCE_PRELOAD));
            map.put(ADConstant.AD_SEQ, String.valueOf(mListener.getSeq()));
            map.put(ADConstant.AD_KEY_ALLIN_POSITION, String.valueOf(mListener.getPosition()));
            Log.report(ADConstant.AD_ACTION_REPORT_TIMEOUT_RECORD, map);
            mListener.onAdDidLoad(ADConstant.AD_DEFAULT_TYPE, ADConstant.AD_SOURCE_PRELOAD, "", "",
                    ADCode.LOAD_TIME_OUT, ADCode.code2msg(ADCode.LOAD_TIME_OUT), null);
        }
    };

    public ADTimeOutListener(OnADSceneListener listener) {
        mListener = listener;
    }

    /**
     * Null when there is no listener to tell.
     */
    public Runnable getTimeRunnable() {
        return mListener == null ? null : mTimeRunnable;
    }
}
