package com.minovex.adsdk.utils;

import android.os.SystemClock;

/**
 * Times the SDK's start: from init to the config parsed, and from init to now, in ms.
 */
public class TimeAnchorUtils {
    private static volatile long sStart;
    private static volatile long sConfigParse;

    public static void start() {
        sStart = SystemClock.elapsedRealtime();
    }

    public static void markConfigParse() {
        sConfigParse = SystemClock.elapsedRealtime();
    }

    public static double getConfigParseCost() {
        return sConfigParse - sStart;
    }

    public static double getInitCost() {
        return SystemClock.elapsedRealtime() - sStart;
    }
}
