package com.minovex.adsdk.common;

/**
 * Ad formats, by the names the ad config uses.
 */
public enum AdType {
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    BANNER("banner"),
    NATIVE("native"),
    MREC("mrec"),
    APPOPEN("appopen"),
    SPLASH("splash");

    private final String name;

    AdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
