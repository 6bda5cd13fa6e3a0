package com.amazon.device.ads;

import android.content.Context;

/**
 * Stand-in for Amazon APS (not served here): keeps the app key it was started with and its
 * settings. Bid requests (DTBAdRequest) are answered only once it has an app key.
 */
public class AdRegistration {
    private static String sAppKey;
    private static DTBAdNetworkInfo sAdNetworkInfo;
    private static MRAIDPolicy sMraidPolicy;
    private static String[] sMraidVersions;
    private static boolean sTesting;
    private static boolean sLogging;

    public static synchronized void getInstance(String appKey, Context context) {
        sAppKey = appKey;
    }

    static synchronized boolean isInitialized() {
        return sAppKey != null;
    }

    public static void enableTesting(boolean testing) {
        sTesting = testing;
    }

    public static void enableLogging(boolean logging) {
        sLogging = logging;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo adNetworkInfo) {
        sAdNetworkInfo = adNetworkInfo;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        sMraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        sMraidPolicy = policy;
    }
}
