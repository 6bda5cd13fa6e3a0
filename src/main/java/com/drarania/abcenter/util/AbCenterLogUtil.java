package com.drarania.abcenter.util;

import android.util.Log;

/**
 * Logging of the A/B engine, under the "AbCenter" tag. Off until a helper turns it on.
 */
public class AbCenterLogUtil {
    private static final String TAG = "AbCenter";
    private static volatile boolean sShowLog;

    public static void setShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static void log(String msg) {
        if (sShowLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
