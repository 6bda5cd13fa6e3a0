package com.zeus.gmc.sdk.mobileads.columbus.ad;

/**
 * Stand-in for Xiaomi's ad SDK (not served here): keeps the GDPR consent and debug switch.
 */
public class AdGlobalSdk {
    private static boolean sGdprConsent;
    private static boolean sDebugOn;

    public static void setGDPRConsent(boolean consent) {
        sGdprConsent = consent;
    }

    public static void setDebugOn(boolean debugOn) {
        sDebugOn = debugOn;
    }
}
