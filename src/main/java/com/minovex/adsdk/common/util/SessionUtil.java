package com.minovex.adsdk.common.util;

/**
 * Whether this run is not the app's first session with the ad SDK; MergeManager decides it.
 */
public class SessionUtil {
    private static volatile boolean sNotFirstSession = true;

    public static void setNotFirstSession(boolean notFirstSession) {
        sNotFirstSession = notFirstSession;
    }

    public static boolean isNotFirstSession() {
        return sNotFirstSession;
    }
}
