package com.minovex.abtest.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Callbacks on the main looper; config and result work on one single thread, in order.
 */
public class AbThreadUtil {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sSingleThread = Executors.newSingleThreadExecutor();

    public static void runOnUiThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void runOnSingleThread(Runnable runnable) {
        sSingleThread.execute(runnable);
    }
}
