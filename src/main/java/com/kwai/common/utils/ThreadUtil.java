package com.kwai.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work runs on a shared pool of daemon threads; UI work is always posted to the main
 * looper, also when the caller is already on the main thread.
 */
public class ThreadUtil {

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "allin-sdk-" + THREAD_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void executeUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void executeUIDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
