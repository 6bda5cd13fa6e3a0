package com.drarania.usertag.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Always posts, even from the main thread, so work runs after the caller returns and in call
     * order.
     */
    public static void runOnUiThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
