package com.kwai.allin.ad.impl.vivo;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.OnADListener;
import com.vivo.mobilead.interstitial.VivoInterstitialAd;

public class HolderInterstitial {

    public boolean mReady;
    public final ADCell cell;
    public boolean mLoadSuccess;

    public VivoInterstitialAd videoAd;

    /**
     * With this constructor videoAd stays null until setVideoAd is called.
     */
    public HolderInterstitial(ADCell cell) {
        this.cell = cell;
    }

    public HolderInterstitial(
            ADCell cell, VivoInterstitialAd vivoVideoAd) {
        this.cell = cell;
        this.videoAd = vivoVideoAd;
    }

    public void setVideoAd(VivoInterstitialAd videoAd) {
        this.videoAd = videoAd;
    }

    public boolean isLoadSuccess() {
        return mLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.mLoadSuccess = loadSuccess;
    }

    /**
     * A null listener is ignored, so the cell keeps whatever listener it already has rather than
     * being cleared.
     */
    public void updateListener(OnADListener listener) {
        if (listener == null) {
            return;
        }
        cell.listener = listener;
    }
}
