/*
 * Holds one vivo interstitial ad with its ADCell, plus ready and load-success flags that callers
 * set and read.
 */
package com.kwai.allin.ad.impl.vivo;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.OnADListener;
import com.vivo.mobilead.interstitial.VivoInterstitialAd;

public class HolderInterstitial {

    public boolean mReady;
    public final ADCell cell;
    /**
     * Read and written through isLoadSuccess and setLoadSuccess as well as directly.
     */
    public boolean mLoadSuccess;

    public VivoInterstitialAd interstitialAd;

    /**
     * With this constructor interstitialAd stays null until setInterstitialAd is called.
     */
    public HolderInterstitial(ADCell cell) {
        this.cell = cell;
    }

    /**
     * Use this constructor when the ad object already exists.
     */
    public HolderInterstitial(
            ADCell cell, VivoInterstitialAd interstitialAd) {
        this.cell = cell;
        this.interstitialAd = interstitialAd;
    }

    public void setInterstitialAd(VivoInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public boolean isLoadSuccess() {
        return mLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.mLoadSuccess = loadSuccess;
    }

    /**
     * A null listener leaves the cell's current listener in place instead of clearing it.
     */
    public void updateListener(OnADListener listener) {
        if (listener == null) {
            return;
        }
        cell.listener = listener;
    }
}
