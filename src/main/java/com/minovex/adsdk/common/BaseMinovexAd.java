package com.minovex.adsdk.common;

/**
 * The log and test flags that the whole ad SDK reads; MinovexAd sets them from its init parameter.
 */
public class BaseMinovexAd {
    private static volatile boolean sShowLog;
    private static volatile boolean sTestMode;

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static void setIsShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    public static boolean isTestMode() {
        return sTestMode;
    }

    public static void setIsTestMode(boolean testMode) {
        sTestMode = testMode;
    }
}
