/*
 * Stand-in for the ad network library's banner / interstitial listener (the library is an outside
 * service, not rebuilt here): the events the stand-in's VivoBannerAd and VivoInterstitialAd report.
 */
package com.vivo.mobilead.listener;

import com.vivo.mobilead.model.VivoAdError;

public interface IAdListener {

    void onAdReady();

    void onAdShow();

    void onAdFailed(VivoAdError error);

    void onAdClick();

    void onAdClosed();
}
