package com.kwai.allin.ad.base;

import java.util.Map;

/**
 * Logger of the ad framework. Lines go to the settable Logger (android.util.Log until one is set),
 * report events go to the settable Report (the SDK's report service until one is set).
 */
public class Log {

    /**
     * Receives every log line; priority is one of the android.util.Log levels.
     */
    public interface Logger {
        void log(int priority, String tag, String msg);
    }

    /**
     * Receives every report event with its parameters.
     */
    public interface Report {
        void report(String action, Map<String, String> params);
    }

    private static final Logger DEFAULT_LOGGER = new Logger() {
        @Override
        public void log(int priority, String tag, String msg) {
            android.util.Log.println(priority, String.valueOf(tag), String.valueOf(msg));
        }
    };

    private static final Report DEFAULT_REPORT = new Report() {
        @Override
        public void report(String action, Map<String, String> params) {
            com.kwai.common.internal.report.model.Report.report(action, params);
        }
    };

    private static volatile Logger sLogger = DEFAULT_LOGGER;
    private static volatile Report sReport = DEFAULT_REPORT;

    public static void d(String tag, String msg) {
        sLogger.log(android.util.Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        sLogger.log(android.util.Log.ERROR, tag, msg);
    }

    public static void i(String tag, String msg) {
        sLogger.log(android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        sLogger.log(android.util.Log.WARN, tag, msg);
    }

    public static void v(String tag, String msg) {
        sLogger.log(android.util.Log.VERBOSE, tag, msg);
    }

    /**
     * Logs the event and hands it to the report receiver.
     */
    public static void report(String action, Map<String, String> map) {
        d("report", action + ":" + map);
        try {
            sReport.report(action, map);
        } catch (Throwable e) {
            e("report", "report " + action + " failed: " + e);
        }
    }

    /**
     * A null logger restores the default one.
     */
    public static void setLogger(Logger logger) {
        sLogger = logger == null ? DEFAULT_LOGGER : logger;
    }

    /**
     * A null report restores the default one.
     */
    public static void setReport(Report report) {
        sReport = report == null ? DEFAULT_REPORT : report;
    }
}
