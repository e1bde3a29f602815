/*
 * Keeps an estimate of the server clock that advances with SystemClock.elapsedRealtime, so
 * changing the device wall clock does not shift it. initServerTime records the first server time
 * it is given and saves it to preferences as JSON. init loads a snapshot saved in an earlier run
 * into oldServerTime. getServerTime prefers the fresh snapshot, falls back to the saved one while
 * it still agrees with the local clock, and otherwise returns 0 or the device time. The single
 * instance is created eagerly.
 */
package com.kwai.opensdk.allin.internal;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.allin.internal.log.Log;

import org.json.JSONObject;

public class LocalServerTimeManager {
    /**
     * Tolerance of 120000 ms, which is two minutes, for the saved snapshot's drift against the
     * wall clock.
     */
    private static final long INTERVAL_TIME = 120000;
    private static LocalServerTimeManager sInstance = new LocalServerTimeManager();
    private MyServerTime initServerTime;
    private MyServerTime oldServerTime;

    static class MyServerTime {
        private long elapsedRealtime;
        private long serverAndLocalTimeInterval;
        private long serverTime;

        public MyServerTime() {
        }

        /**
         * The interval is server minus wall-clock time at capture: server 1000500 and local
         * 1000000 give 500.
         */
        public MyServerTime(long serverTime, long elapsedRealtime, long localTime) {
            this.serverTime = serverTime;
            this.elapsedRealtime = elapsedRealtime;
            this.serverAndLocalTimeInterval = serverTime - localTime;
        }

        public void fromJson(String json) {
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    this.serverTime = jsonObject.optLong("serverTime");
                    // The value stored under this key is milliseconds from
                    // SystemClock.elapsedRealtime. toJson writes the same key, so the two must
                    // change together.
                    this.elapsedRealtime = jsonObject.optLong("elapsedRealtimeNanos");
                    this.serverAndLocalTimeInterval = jsonObject.optLong("serverAndLocalTimeInterval");
                } catch (Exception e) {
                }
            }
        }

        public long getElapsedRealtime() {
            return this.elapsedRealtime;
        }

        public long getNowServerTime() {
            // Adds the time elapsed since capture to the captured server time. For example,
            // serverTime 1000000 captured at elapsed 50000 and read at elapsed 53000 gives
            // 1003000.
            return (getServerTime() + SystemClock.elapsedRealtime()) - getElapsedRealtime();
        }

        public long getServerAndLocalTimeInterval() {
            return this.serverAndLocalTimeInterval;
        }

        public long getServerTime() {
            return this.serverTime;
        }

        public String toJson() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("serverTime", this.serverTime);
                jsonObject.put("elapsedRealtimeNanos", this.elapsedRealtime);
                jsonObject.put("serverAndLocalTimeInterval", this.serverAndLocalTimeInterval);
                return jsonObject.toString();
            } catch (Exception e) {
                return "";
            }
        }
    }

    private LocalServerTimeManager() {
    }

    public static LocalServerTimeManager getInstance() {
        return sInstance;
    }

    /**
     * Example: the saved offset is 5000 and the current projected offset is 95000. The gap is
     * 90000, below 120000, so the saved snapshot is used. A gap of 130000, for instance after a
     * reboot resets elapsedRealtime, falls through to 0 or the device time.
     */
    public long getServerTime(boolean zeroIfUnknown) {
        MyServerTime currentServerTime = this.initServerTime;
        if (currentServerTime != null) {
            return currentServerTime.getNowServerTime();
        }
        MyServerTime savedServerTime = this.oldServerTime;
        if (savedServerTime != null) {
            // The saved time is only trusted while its offset to the local clock is still consistent
            if (Math.abs(savedServerTime.getServerAndLocalTimeInterval() - (this.oldServerTime.getNowServerTime() - System.currentTimeMillis())) < INTERVAL_TIME) {
                return this.oldServerTime.getNowServerTime();
            }
        }
        return zeroIfUnknown ? 0 : System.currentTimeMillis();
    }

    public void init(Context context) {
        String serverTime = PreferenceUtil.getServerTime(context);
        if (!TextUtils.isEmpty(serverTime)) {
            MyServerTime myServerTime = new MyServerTime();
            this.oldServerTime = myServerTime;
            myServerTime.fromJson(serverTime);
            Log.v("LocalServerTimeManager init", this.oldServerTime.toJson());
        }
    }

    public void initServerTime(Context context, long serverTime) {
        // Only the first call takes effect; later server times are ignored for the rest of the
        // process.
        if (this.initServerTime == null) {
            this.initServerTime = new MyServerTime(serverTime, SystemClock.elapsedRealtime(), System.currentTimeMillis());
            PreferenceUtil.saveServerTime(context, this.initServerTime.toJson());
            Log.v("LocalServerTimeManager initServerTime", this.initServerTime.toJson());
        }
    }
}
