package com.minovex.adsdk.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main looper for callbacks and views, one single thread for config and stats work in order,
 * and a pool for network work that may take long.
 */
public class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sSingleExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService sIOExecutor = Executors.newCachedThreadPool();

    /**
     * Always posts, so the work runs after the caller returns.
     */
    public static void runOnUiThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeUiThreadCallbacks(Runnable runnable) {
        sMainHandler.removeCallbacks(runnable);
    }

    public static void runOnSingleThread(Runnable runnable) {
        sSingleExecutor.execute(runnable);
    }

    public static void runOnIOThread(Runnable runnable) {
        sIOExecutor.execute(runnable);
    }
}
