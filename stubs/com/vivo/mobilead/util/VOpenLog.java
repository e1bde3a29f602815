/*
 * Stand-in for the ad network library's log switch (the library is an outside service, not
 * rebuilt here). The host turns the library's debug log on or off; the stand-in's ad classes log
 * through it, so their lines appear only when the host asked for them.
 */
package com.vivo.mobilead.util;

import android.util.Log;

public class VOpenLog {

    private static final String TAG = "VivoAdStandIn";

    private static volatile boolean sEnabled;

    public static void setEnableLog(boolean enable) {
        sEnabled = enable;
    }

    /** Logs one line of the stand-in's work when the host enabled the library log. */
    public static void d(String where, String msg) {
        if (sEnabled) {
            Log.d(TAG, where + ": " + msg);
        }
    }
}
