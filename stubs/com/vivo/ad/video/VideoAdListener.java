/*
 * Stand-in for the ad network library's reward video listener (the library is an outside service,
 * not rebuilt here): the events of a reward video's load and playback. The stand-in's VivoVideoAd
 * reports onAdLoad / onAdFailed for a load and onVideoStart, onVideoCompletion,
 * onVideoCloseAfterComplete, onVideoClose and onVideoError for a playback; onNetError, onFrequency
 * and onRequestLimit belong to the library's contract but the placeholder never meets those cases.
 */
package com.vivo.ad.video;

public interface VideoAdListener {

    void onAdLoad();

    void onAdFailed(String msg);

    void onNetError(String msg);

    void onVideoStart();

    void onVideoCompletion();

    void onVideoError(String msg);

    void onVideoCloseAfterComplete();

    void onVideoClose(int position);

    void onFrequency();

    void onRequestLimit();
}
