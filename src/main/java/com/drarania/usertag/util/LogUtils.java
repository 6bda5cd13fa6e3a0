/*
 * Writes info-level logs only while the volatile show-log flag is on, and splits long messages
 * into pieces.
 */
package com.drarania.usertag.util;

import android.util.Log;

public class LogUtils {
    private static final int MAX_LOG_LENGTH = 4000;

    private static volatile boolean isShowLog;

    public static boolean isShowLog() {
        return isShowLog;
    }

    public static void setShowLog(final boolean showLog) {
        isShowLog = showLog;
    }

    public static void log(String tag, String msg) {
        if (!isShowLog) {
            return;
        }
        logLongMessage(tag, msg);
    }

    /**
     * Messages over 4000 characters are logged in consecutive 4000-character chunks, so a
     * 9000-character message produces lines of 4000, 4000 and 1000.
     */
    private static void logLongMessage(String tag, String message) {
        if (message.length() > MAX_LOG_LENGTH) {
            for (int i = 0; i < message.length(); i += MAX_LOG_LENGTH) {
                int end = Math.min(i + MAX_LOG_LENGTH, message.length());
                Log.i(tag, message.substring(i, end));
            }
            return;
        }
        Log.i(tag, message);
    }
}
