package com.kwai.common.internal.log;

import android.util.Log;

/**
 * The SDK's log. Messages may be null (an exception without a message, for example), which the
 * platform log does not take, so they are written as "null".
 */
public class Flog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
