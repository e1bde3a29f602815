/*
 * Builds ADCell objects and records, per ad id, the elapsed-realtime moment it was marked as
 * created. createLog accepts only the first mark for an id, isTimeout reports whether the mark is
 * older than the API timeout and restamps it when it is, and clear forgets the id. The marking
 * methods are synchronized on the class, so their check-then-put steps run atomically.
 */
package com.kwai.allin.ad;

import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按广告位记录创建时间,用于限制重复创建
 **/
public class ADControl {

    /**
     * Ad id to the SystemClock.elapsedRealtime value in milliseconds at which it was marked or
     * last timed out; an entry leaves only through clear.
     */
    private static ConcurrentHashMap<String, Long> slotIds = new ConcurrentHashMap<>();

    public static synchronized void clear(String id) {
        slotIds.remove(id);
    }

    /**
     * Returns a cell whether or not slotId is empty; only a non-empty slot id is logged. A null
     * listener gets an empty seq.
     */
    public static ADCell createCell(String slotId, int type, int callFrom, String channel, OnADListener listener) {
        ADCell cell = null;
        if (TextUtils.isEmpty(slotId)) {
            cell = ADCell.create(slotId, type, callFrom, channel, listener == null ? "" : listener.getSeq(), listener);
        } else {
            cell = ADCell.create(slotId, type, callFrom, channel, listener == null ? "" : listener.getSeq(), listener);
            Log.i("ADControl", slotId + ":cell create ");
        }
        return cell;
    }

    /**
     * Returns true and stamps the time only for an id not yet present; later calls return false
     * until clear removes it, because isTimeout restamps but does not remove. A null id throws,
     * since ConcurrentHashMap rejects null keys.
     */
    public static synchronized boolean createLog(String adId) {
        if (slotIds.containsKey(adId)) {
            return false;
        }
        Log.e("ADControl", adId + ":is create");
        slotIds.put(adId, SystemClock.elapsedRealtime());
        return true;
    }

    /**
     * An empty or unknown id gives false. With a timeout of 5000 and a stamp at 10000, a call at
     * 16000 returns true and restamps to 16000, so a call at 17000 returns false.
     */
    public static synchronized boolean isTimeout(String id) {
        boolean timedOut = false;
        if (!TextUtils.isEmpty(id) && slotIds.containsKey(id)) {
            Long startTime = slotIds.get(id);
            if (startTime != null && (SystemClock.elapsedRealtime() - startTime) > ADApi.getApi().getTimeout()) {
                timedOut = true;
            } else {
                timedOut = false;
            }
        }
        Log.e("ADControl", id + ":is timeout " + timedOut);
        if (timedOut) {
            slotIds.put(id, SystemClock.elapsedRealtime());
            Log.e("ADControl", id + ":is update");
        }
        return timedOut;
    }
}
