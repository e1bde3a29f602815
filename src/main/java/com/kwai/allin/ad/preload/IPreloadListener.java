package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADHandler;

/**
 * Told about every preload result (see ADPreloadManager.addPreloadListener).
 */
public interface IPreloadListener {

    void onLoadFail(String channel, int adType, String slotId);

    void onLoadSuccess(String channel, int adType, String slotId, ADHandler handler);
}
