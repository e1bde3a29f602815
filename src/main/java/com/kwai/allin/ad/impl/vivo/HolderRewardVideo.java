/*
 * Holds one vivo reward video ad with its ADCell and a load-success flag.
 */
package com.kwai.allin.ad.impl.vivo;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.OnADListener;
import com.vivo.mobilead.video.VivoVideoAd;

public class HolderRewardVideo {
    public final ADCell cell;

    public final VivoVideoAd videoAd;
    public boolean loadSuccess;

    public HolderRewardVideo(ADCell cell, VivoVideoAd vivoVideoAd) {
        this.cell = cell;
        this.videoAd = vivoVideoAd;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    /**
     * Null is ignored, so the cell keeps its previous listener.
     */
    public void updateListener(OnADListener listener) {
        if (listener == null) {
            return;
        }
        cell.listener = listener;
    }
}
