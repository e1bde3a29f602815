/*
 * Maps the framework's integer result codes to the text that listeners get as msg. The table is
 * filled once, when the class loads, and is only read after that.
 */
package com.kwai.allin.ad;

import android.util.SparseArray;

/**
 * Result codes the ad framework reports to its listeners, with their messages.
 */
public class ADCode {

    /**
     * A load that got no result within its time limit.
     */
    public static final int LOAD_TIME_OUT = 104;

    /**
     * SparseArray takes int keys directly, so lookups avoid boxing, and negative codes such as
     * -200003 are stored like any other code.
     */
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(0, "success");
        MESSAGES.put(101, "ad load failed");
        MESSAGES.put(102, "slotId is null");
        MESSAGES.put(103, "un support");
        MESSAGES.put(LOAD_TIME_OUT, "ad load time out");
        MESSAGES.put(105, "ad play error");
        MESSAGES.put(106, "please not repeat load");
        MESSAGES.put(107, "network is not available");
        MESSAGES.put(-200003, "no slot id for the selected ad channel");
        MESSAGES.put(-200004, "no ad channel can serve this position");
        MESSAGES.put(-200005, "ad config or ad channel is not available");
        MESSAGES.put(-200006, "position is not registered");
        MESSAGES.put(-200007, "guaranteed ad played too often");
        MESSAGES.put(-200008, "reward video closed without show too often");
        MESSAGES.put(-200009, "ad exposure limit of the day reached");
        MESSAGES.put(-200010, "ad requested again within the interval");
    }

    public static String code2msg(int code) {
        // A code with no entry gives null here; for example, code2msg(999) returns "unknown
        // error:999", while code2msg(0) returns "success".
        String msg = MESSAGES.get(code);
        return msg == null ? "unknown error:" + code : msg;
    }
}
