package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's privacy settings: keeps the user's consent and do-not-sell choice.
 */
public class AppLovinPrivacySettings {
    private static boolean sHasUserConsent;
    private static boolean sDoNotSell;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        sDoNotSell = doNotSell;
    }
}
