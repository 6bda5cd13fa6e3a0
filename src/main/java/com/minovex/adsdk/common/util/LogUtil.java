package com.minovex.adsdk.common.util;

import android.util.Log;

import com.minovex.adsdk.common.BaseMinovexAd;

/**
 * The ad SDK's log: info only while the game shows the log, warnings and errors always.
 */
public class LogUtil {

    public static boolean isShowLog() {
        return BaseMinovexAd.isShowLog();
    }

    public static void i(String tag, String msg) {
        if (isShowLog()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
