/*
 * Gates all A/B-test logging behind a static flag set through setShowLog, and writes enabled
 * messages to Android's info log under a fixed tag, splitting any message longer than 4000
 * characters into consecutive chunks.
 */
package com.minovex.abtest.util;

import android.util.Log;

public class AbTestLog {
    private static boolean showLog;
    private static final int MAX_LOG_LENGTH = 4000;

    public static void setShowLog(boolean flag) {
        showLog = flag;
    }

    public static void log(String log) {
        if (!showLog) {
            return;
        }
        logLongMessage("AbTestLog", log);
    }

    public static boolean isShowLog() {
        return showLog;
    }

    private static void logLongMessage(String tag, String longMessage) {
        if (longMessage.length() > MAX_LOG_LENGTH) {
            int start = 0;
            while (start < longMessage.length()) {
                // For example, a 9000-character message prints slices 0–4000, 4000–8000 and
                // 8000–9000.
                int end = Math.min(start + MAX_LOG_LENGTH, longMessage.length());
                // 打印较短的消息段
                Log.i(tag, longMessage.substring(start, end));
                start = end; // 移动到下一段
            }
        } else {
            // 长度在限制内，直接打印
            Log.i(tag, longMessage);
        }
    }

}
