/*
 * Stand-in for the ad network library's splash listener (the library is an outside service, not
 * rebuilt here): the events the stand-in's VivoSplashAd reports.
 */
package com.vivo.ad.splash;

import com.vivo.ad.model.AdError;

public interface SplashAdListener {

    void onADPresent();

    void onADClicked();

    void onADDismissed();

    void onNoAD(AdError error);
}
