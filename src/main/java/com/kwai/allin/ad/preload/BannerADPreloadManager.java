/*
 * Turns lifecycle events for banner ads into calls to the inherited preloadAD, each tagged with a
 * reason string. Foreground, init and network events wait 1500 ms on the main handler before
 * preloading. The init and network runnables are fields, so their pending posts can be cancelled
 * by reference.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;

/**
 * Preload manager for type 0 (banner), created lazily as a double-checked singleton. Load
 * errors and show completion trigger a preload at once.
 */
public class BannerADPreloadManager extends BaseADPreloadManager {

    private static BannerADPreloadManager sInstance;

    private BannerADPreloadManager() {
    }

    public static BannerADPreloadManager getInstance() {
        if (sInstance == null) {
            synchronized (BannerADPreloadManager.class) {
                if (sInstance == null) {
                    sInstance = new BannerADPreloadManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getADType() {
        return 0;
    }

    @Override
    public void onADLoadError() {
        preloadAD("ad show error");
    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADShowComplete() {
        preloadAD("ad show complete");
    }

    @Override
    public void onForeground() {
        // A new runnable is made on each call, so each foreground event within the delay starts
        // its own preload.
        ADApi.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadAD("foreground");
            }
        }, 1500L);
    }

    @Override
    public void onInitSuccess() {
        ADApi.getMainHandler().postDelayed(mInitRunnable, 1500L);
    }

    @Override
    public void onNetWorkConnect() {
        ADApi.getMainHandler().postDelayed(mNetWorkRunnable, 1500L);
    }

    Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing other pending posts of this runnable collapses a burst into one preload:
            // connects 500 ms apart post twice, the first run at 1500 ms removes the second.
            ADApi.getMainHandler().removeCallbacks(mInitRunnable);
            preloadAD(" init");
        }
    };

    Runnable mNetWorkRunnable = new Runnable() {
        @Override
        public void run() {
            ADApi.getMainHandler().removeCallbacks(mNetWorkRunnable);
            preloadAD("network change");
        }
    };
}
