package com.minovex.adsdk.common;

/**
 * Ad networks, by the names the ad config uses.
 */
public enum Platform {
    APPLOVINMAX("applovinmax"),
    PANGLE("pangle"),
    MSP("msp"),
    MINTEGRAL("mintegral"),
    INMOBI("inmobi"),
    BIDMACHINE("bidmachine"),
    BIGO("bigo"),
    ADMOB("admob"),
    PUBMATIC("pubmatic"),
    MATICOO("maticoo"),
    WEBEYE("webeye"),
    XIAOMI("xiaomi"),
    FYBER("fyber"),
    APS("aps"),
    UNKNOWN("unknown");

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The platform of a config name (case ignored); UNKNOWN for any other name.
     */
    public static Platform fromStr(String name) {
        for (Platform platform : values()) {
            if (platform.name.equalsIgnoreCase(name)) {
                return platform;
            }
        }
        return UNKNOWN;
    }

    public boolean valid() {
        return this != UNKNOWN;
    }
}
