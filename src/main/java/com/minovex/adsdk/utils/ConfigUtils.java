package com.minovex.adsdk.utils;

/**
 * The version code of the ad config in use: sent with the stats and asked with the remote update.
 */
public class ConfigUtils {
    private static volatile long sAdVersionCode;

    public static void setAdVersionCode(long versionCode) {
        sAdVersionCode = versionCode;
    }

    public static long getAdVersionCode() {
        return sAdVersionCode;
    }
}
