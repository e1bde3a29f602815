package com.kwai.allin.ad.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work on the ad framework's background thread or on the main thread.
 */
public class ThreadUtil {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * One daemon worker, so background tasks run in the order they were handed in.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "allin-ad-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void executeUI(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void executeUIDelay(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }
}
