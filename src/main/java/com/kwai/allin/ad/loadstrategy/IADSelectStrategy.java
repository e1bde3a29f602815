/*
 * Chooses which ad channel (IAD) should serve an ad type, steering away from channels with
 * recorded exposure exceptions. Exceptions are counted per channel-and-type key and, separately,
 * flagged per channel, type and slot key; a success for the same key clears them. getIAD and its
 * private helpers ask ADApiV2 for the other channels of the type, then rank them by whether each
 * has an exception, has a cached ad, and is reported as loading by ADLoadStrategy. Both maps are
 * plain HashMaps with no locking.
 */
package com.kwai.allin.ad.loadstrategy;

import android.text.TextUtils;

import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.newapi.ADApiV2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IADSelectStrategy {

    private static volatile IADSelectStrategy sInstance;

    /**
     * Key "channel_type" maps to an exception count; selection only checks whether the key is
     * present.
     */
    private Map<String, Integer> mIADExposureExceptions;
    /**
     * Key "channel_type_slot" maps to the flag value 1.
     */
    private Map<String, Integer> mIADExposureWithSlotIdExceptions;


    private IADSelectStrategy() {
        mIADExposureExceptions = new HashMap<>(2);
        mIADExposureWithSlotIdExceptions = new HashMap<>(2);
    }

    /**
     * Returns the first other channel, in ADApiV2's order, that has no exception and has a cached
     * ad for the type, or null.
     */
    private IAD getHasCacheRewardADWithUnException(IAD iadChannel, int adType) {
        List<IAD> iadChannels = ADApiV2.getInstance().getAllOtherIAD(adType, iadChannel);
        IAD iad;
        for (int i = 0; i < iadChannels.size(); i++) {
            iad = iadChannels.get(i);
            String key = getKey(iad.getSDKChannel(), adType);
            if (!mIADExposureExceptions.containsKey(key) && iad.hasCacheSuccess("", adType)) {
                return iad;
            }
        }
        return null;
    }

    /**
     * Same scan as the method above, but only channels that do have an exception qualify.
     */
    private IAD getHasCacheRewardWithException(IAD iadChannel, int adType) {
        List<IAD> iadChannels = ADApiV2.getInstance().getAllOtherIAD(adType, iadChannel);
        IAD iad = null;
        for (int i = 0; i < iadChannels.size(); i++) {
            iad = iadChannels.get(i);
            String key = getKey(iad.getSDKChannel(), adType);
            if (mIADExposureExceptions.containsKey(key) && iad.hasCacheSuccess("", adType)) {
                return iad;
            }
        }
        return null;
    }

    public static IADSelectStrategy getInstance() {
        if (sInstance == null) {
            synchronized (IADSelectStrategy.class) {
                if (sInstance == null) {
                    sInstance = new IADSelectStrategy();
                }
            }
        }
        return sInstance;
    }

    /**
     * For example, channel "ch" and type 3 give "ch_3".
     */
    private String getKey(String sdkChannel, int adType) {
        return sdkChannel + "_" + adType;
    }

    /**
     * Fallback order: the first channel with no exception that has a cached ad; else any channel
     * with no exception that is not loading; else the first channel with no exception; else an
     * excepted channel that is not loading; else the first other channel; else iadChannel itself,
     * which may be null.
     */
    private IAD getOtherOptimalAD(IAD iadChannel, int adType) {
        IAD iad = null;
        IAD iadFirst = null;
        IAD iadTemp;
        List<IAD> iadChannels = ADApiV2.getInstance().getAllOtherIAD(adType, iadChannel);
        for (int i = 0; i < iadChannels.size(); i++) {
            iadTemp = iadChannels.get(i);
            String key = getKey(iadTemp.getSDKChannel(), adType);
            if (mIADExposureExceptions.containsKey(key)) {
                continue;
            }
            if (iadFirst == null) {
                iadFirst = iadTemp;
            }
            if (iadTemp.hasCacheSuccess("", adType)) {
                iad = iadTemp;
                break;
            }
        }
        if (iad == null) {
            iad = getUnloadingADWithUnException(iadChannel, adType);
            if (iad == null) {
                if (iadFirst != null) {
                    iad = iadFirst;
                } else {
                    iad = getUnloadingADWithException(iadChannel, adType);
                    if (iad == null && iadChannels.size() > 0) {
                        iad = iadChannels.get(0);
                    } else if (iad == null) {
                        iad = iadChannel;
                    }
                }
            }
        }
        return iad;
    }

    /**
     * For example, "ch", 3 and "s1" give "ch_3_s1".
     */
    private String getSlotIdKey(String sdkChannel, int adType, String slotId) {
        return sdkChannel + "_" + adType + "_" + slotId;
    }

    /**
     * First other channel that has an exception but is not loading any slot of this type, or null.
     */
    private IAD getUnloadingADWithException(IAD iad, int adType) {
        IAD iadChannelTemp;
        List<IAD> iadChannels = ADApiV2.getInstance().getAllOtherIAD(adType, iad);
        for (int i = 0; i < iadChannels.size(); i++) {
            iadChannelTemp = iadChannels.get(i);
            String key = getKey(iadChannelTemp.getSDKChannel(), adType);
            if (mIADExposureExceptions.containsKey(key)
                    && !ADLoadStrategy.getInstance().isLoadingIAD(iadChannelTemp, adType)) {
                return iadChannelTemp;
            }
        }
        return null;
    }

    /**
     * First other channel with no exception that is not loading any slot of this type, or null.
     */
    private IAD getUnloadingADWithUnException(IAD iad, int adType) {
        List<IAD> iadChannels = ADApiV2.getInstance().getAllOtherIAD(adType, iad);
        IAD iadTemp;
        for (int i = 0; i < iadChannels.size(); i++) {
            iadTemp = iadChannels.get(i);
            String key = getKey(iadTemp.getSDKChannel(), adType);
            if (!mIADExposureExceptions.containsKey(key)
                    && !ADLoadStrategy.getInstance().isLoadingIAD(iadTemp, adType)) {
                return iadTemp;
            }
        }
        return null;
    }

    /**
     * A channel with a cached ad for the slot and no exception is kept as is. Otherwise a clean
     * cached channel wins first. Example: A has no cache and no exception but is loading slot s, B
     * is clean and idle, C has an exception and no cache. There is no cached alternative, and A is
     * loading s, so B is chosen. If no branch finds a replacement, iadChannel is returned
     * unchanged.
     */
    public IAD getIAD(IAD iadChannel, String slotId, int adType) {
        IAD iad = iadChannel;
        if (iad == null) {
            return getOtherOptimalAD(null, adType);
        } else if (!iad.hasCacheSuccess(slotId, adType)
                || mIADExposureExceptions.containsKey(getKey(iad.getSDKChannel(), adType))) {
            IAD tempIAD = getHasCacheRewardADWithUnException(iadChannel, adType);
            if (tempIAD != null) {
                iad = tempIAD;
            } else if (mIADExposureExceptions.containsKey(getKey(iad.getSDKChannel(), adType))) {
                // A channel with an exception that still has a cached ad for the slot is kept.
                if (!iad.hasCacheSuccess(slotId, adType)) {
                    tempIAD = getHasCacheRewardWithException(iadChannel, adType);
                    if (tempIAD != null) {
                        iad = tempIAD;
                    } else {
                        tempIAD = getUnloadingADWithUnException(iadChannel, adType);
                        if (tempIAD != null) {
                            iad = tempIAD;
                        } else if (ADLoadStrategy.getInstance().isLoadingIAD(iad, slotId, adType)) {
                            tempIAD = getUnloadingADWithException(iadChannel, adType);
                            if (tempIAD != null) {
                                iad = tempIAD;
                            }
                        }
                    }
                }
            } else {
                tempIAD = getHasCacheRewardWithException(iadChannel, adType);
                if (tempIAD != null) {
                    iad = tempIAD;
                } else if (ADLoadStrategy.getInstance().isLoadingIAD(iad, slotId, adType)) {
                    tempIAD = getUnloadingADWithUnException(iadChannel, adType);
                    if (tempIAD != null) {
                        iad = tempIAD;
                    } else {
                        tempIAD = getUnloadingADWithException(iadChannel, adType);
                        if (tempIAD != null) {
                            iad = tempIAD;
                        }
                    }
                }
            }
        }
        return iad;
    }

    /**
     * Empty inputs give false; only the per-slot flags are checked, not the channel-level counts.
     */
    public boolean hasSlotIdExposureException(String sdkChannel, int adType, String slotId) {
        if (TextUtils.isEmpty(sdkChannel) || TextUtils.isEmpty(slotId)) {
            return false;
        }
        String key = getSlotIdKey(sdkChannel, adType, slotId);
        return mIADExposureWithSlotIdExceptions.containsKey(key);
    }

    public void onADExposureException(int adType, String sdkChannel) {
        if (sdkChannel == null) {
            return;
        }
        String key = getKey(sdkChannel, adType);
        // The count starts at 0 for a new key, so two exceptions for the same channel and type
        // leave 2.
        Integer count = mIADExposureExceptions.get(key) == null ? 0 : mIADExposureExceptions.get(key);
        mIADExposureExceptions.put(key, ++count);
    }

    /**
     * Flags the slot and also adds one to the channel-level count for the type.
     */
    public void onADExposureException(String sdkChannel, int adType, String slotId) {
        if (TextUtils.isEmpty(sdkChannel) || TextUtils.isEmpty(slotId)) {
            return;
        }
        String key = getSlotIdKey(sdkChannel, adType, slotId);
        mIADExposureWithSlotIdExceptions.put(key, 1);
        onADExposureException(adType, sdkChannel);
    }

    public void onADExposureSuccess(int adType, String sdkChannel) {
        if (sdkChannel == null) {
            return;
        }
        String key = getKey(sdkChannel, adType);
        // One success removes the whole count, however many exceptions were recorded.
        mIADExposureExceptions.remove(key);
    }

    /**
     * Clears the slot flag and then the channel-level count, so a success on one slot also clears
     * exceptions that other slots of the same type recorded.
     */
    public void onADExposureSuccess(String sdkChannel, int adType, String slotId) {
        if (TextUtils.isEmpty(sdkChannel) || TextUtils.isEmpty(slotId)) {
            return;
        }
        String key = getSlotIdKey(sdkChannel, adType, slotId);
        mIADExposureWithSlotIdExceptions.remove(key);
        onADExposureSuccess(adType, sdkChannel);
    }
}
