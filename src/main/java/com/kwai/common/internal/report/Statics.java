package com.kwai.common.internal.report;

import com.kwai.common.internal.report.model.Report;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK statistics events.
 */
public class Statics {

    private static final String TAG = "Statics";

    /**
     * Reports an event of the privacy consent dialogs (shown, agreed, disagreed, reconfirmed ...)
     * with the extra params given, which may be null.
     */
    public static void privacyDialogEvent(String event, Map<String, String> extra) {
        Map<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        Report.report(event, params);
    }
}
