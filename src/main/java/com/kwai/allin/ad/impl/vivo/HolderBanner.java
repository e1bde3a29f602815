/*
 * Holds one vivo banner ad with its ADCell and Position, plus ready and load-success flags that
 * callers set and read directly or through the accessors.
 */
package com.kwai.allin.ad.impl.vivo;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Position;
import com.vivo.mobilead.banner.VivoBannerAd;

public class HolderBanner {

    public boolean mReady;
    public final ADCell cell;
    public final VivoBannerAd banner;
    public final Position position;
    public boolean isLoadSuccess;

    public HolderBanner(ADCell cell, Position position, VivoBannerAd bannerAd) {
        this.cell = cell;
        this.banner = bannerAd;
        this.position = position;
    }

    public Position getPosition() {
        return position;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        isLoadSuccess = loadSuccess;
    }

    /**
     * A null listener is ignored so the cell keeps its current one; otherwise the cell's listener
     * is replaced for every later callback.
     */
    public void updateListener(OnADListener listener) {
        if (listener == null) {
            return;
        }
        cell.listener = listener;
    }
}
