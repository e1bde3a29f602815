package com.kwai.opensdk.allin.internal.log;

import com.kwai.common.internal.log.Flog;

/**
 * The open-SDK side's logger; it writes through the SDK log (Flog).
 */
public class Log {
    public static void d(String tag, String msg) {
        Flog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Flog.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        Flog.v(tag, msg);
    }
}
