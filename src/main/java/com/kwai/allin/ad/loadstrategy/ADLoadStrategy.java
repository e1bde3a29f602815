/*
 * Records, for each IAD, which (slotId, adType) pairs are loading and when each load started, and
 * uses those times to throttle repeated preloads of the same slot. Additions and removals run on
 * the main thread; calls from any other thread are posted through ADApi's main handler. The query
 * methods read the map directly on the calling thread. An entry lasts from addLoadingSlotId until
 * removeLoadingSlotId for the same IAD, slot and type.
 */
package com.kwai.allin.ad.loadstrategy;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.base.IAD;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ADLoadStrategy {
    /**
     * IAD to (slotId, adType) to load start time in milliseconds. Removals empty the inner map but
     * never drop the IAD's outer entry.
     */
    private Map<IAD, Map<Pair<String, Integer>, Long>> mLoadingSlotId = new HashMap<>();

    /**
     * Minimum gap, in milliseconds, between two preloads of the same slot and type.
     */
    private static final long REPEAT_LOAD_TIME_INTERVAL = 5000L;

    private ADLoadStrategy() {
    }

    private static volatile ADLoadStrategy sInstance;

    /**
     * Linear scan matching the slot by text and the type by value. Precondition: iad must already
     * have an entry in the map.
     */
    private Pair<String, Integer> findKey(IAD iad, String slotId, int type) {
        Set<Pair<String, Integer>> keys = mLoadingSlotId.get(iad).keySet();
        for (Pair<String, Integer> key : keys) {
            if (key != null && TextUtils.equals(key.first, slotId) && key.second == type) {
                return key;
            }
        }
        return null;
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static ADLoadStrategy getInstance() {
        if (sInstance == null) {
            synchronized (ADLoadStrategy.class) {
                if (sInstance == null) {
                    sInstance = new ADLoadStrategy();
                }
            }
        }
        return sInstance;
    }

    /**
     * True if any slot of this type is recorded for iad, whatever the slot id. It needs iad to
     * already have an entry in the map.
     */
    private boolean hasLoadingADType(IAD iad, int adType) {
        Map<Pair<String, Integer>, Long> mapADType = mLoadingSlotId.get(iad);
        for (Pair<String, Integer> pair : mapADType.keySet()) {
            if (pair != null && pair.second == adType) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null iad or an empty slot id is ignored. Adding the same slot and type again overwrites
     * the start time, because Pair compares both members.
     */
    public void addLoadingSlotId(final IAD iad, final String slotId, final int adType) {
        if (iad == null || TextUtils.isEmpty(slotId)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Map<Pair<String, Integer>, Long> slotIdList;
                if (mLoadingSlotId.containsKey(iad)) {
                    slotIdList = mLoadingSlotId.get(iad);
                } else {
                    slotIdList = new HashMap<>();
                }
                // The time is taken when the runnable runs, which may come after the post if the
                // call came from another thread.
                long time = System.currentTimeMillis();
                slotIdList.put(Pair.create(slotId, adType), time);
                mLoadingSlotId.put(iad, slotIdList);
            }
        };
        if (Looper.getMainLooper() != Looper.myLooper()) {
            ADApi.getMainHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Only callFrom 3 (a preload) is throttled. The slot is matched on adType.
     */
    public boolean canLoadAD(IAD iad, int callFrom, String slotId, int adType) {
        // A null iad or an empty slot id never allows a load.
        if (iad == null || TextUtils.isEmpty(slotId)) {
            return false;
        }
        // A preload may not request the same slot again within the interval
        if (callFrom == ADConstant.AD_SOURCE_PRELOAD && mLoadingSlotId.containsKey(iad)) {
            Map<Pair<String, Integer>, Long> slotLoadTimeMap = mLoadingSlotId.get(iad);
            Pair<String, Integer> key = findKey(iad, slotId, adType);
            if (key != null) {
                // Example: stored at 10000 ms, a preload at 14000 ms gives a 4000 ms gap and is
                // refused; at 15000 ms the gap reaches 5000 and it is allowed. Every other
                // callFrom, or a slot with no record, falls through to true.
                long storeTime = slotLoadTimeMap.get(key);
                long currentTime = System.currentTimeMillis();
                return currentTime - storeTime >= REPEAT_LOAD_TIME_INTERVAL;
            }
        }
        return true;
    }

    /**
     * True when any slot of the given type is recorded as loading for iad.
     */
    public boolean isLoadingIAD(IAD iad, int adType) {
        return mLoadingSlotId.containsKey(iad) && mLoadingSlotId.get(iad) != null && hasLoadingADType(iad, adType);
    }

    /**
     * True only when this exact slot and type pair is recorded for iad.
     */
    public boolean isLoadingIAD(IAD iad, String slotId, int adType) {
        return mLoadingSlotId.containsKey(iad) && mLoadingSlotId.get(iad) != null && findKey(iad, slotId, adType) != null;
    }

    /**
     * Removing a pair that was never added does nothing. It is dispatched to the main thread in
     * the same way as addLoadingSlotId.
     */
    public void removeLoadingSlotId(final IAD iad, final String slotId, final int adType) {
        if (iad == null || TextUtils.isEmpty(slotId)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mLoadingSlotId.containsKey(iad)) {
                    Map<Pair<String, Integer>, Long> slotIdList = mLoadingSlotId.get(iad);
                    if (slotIdList != null) {
                        Pair<String, Integer> key = findKey(iad, slotId, adType);
                        if (key != null) {
                            slotIdList.remove(key);
                        }
                    }
                }
            }
        };
        if (Looper.getMainLooper() != Looper.myLooper()) {
            ADApi.getMainHandler().post(runnable);
        } else {
            runnable.run();
        }
    }
}
