package com.minovex.adsdk.common.util;

/**
 * Banners are adaptive (as high as the screen width suits) unless the game turns that off.
 */
public class AdaptiveBannerUtil {
    private static volatile boolean sDisableAdaptiveBanner;

    public static void disableAdaptiveBanner() {
        sDisableAdaptiveBanner = true;
    }

    public static boolean isDisableAdaptiveBanner() {
        return sDisableAdaptiveBanner;
    }
}
