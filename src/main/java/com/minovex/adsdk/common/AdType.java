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
    SPLASH("splash"),
    UNKNOWN("unknown");

    public final String name;

    AdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The type of a config name (case ignored); UNKNOWN for any other name.
     */
    public static AdType fromStr(String name) {
        for (AdType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public boolean valid() {
        return this != UNKNOWN;
    }
}
