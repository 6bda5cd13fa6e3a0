package com.minovex.adsdk.common.util;

/**
 * The kind of ad config in use: "normal" until the algorithm config is taken.
 */
public class ConfigTypeUtils {
    private static volatile String sConfigType = "normal";

    public static void setConfigType(String configType) {
        sConfigType = configType;
    }

    public static boolean isAlgorithmType() {
        return "algorithm".equals(sConfigType);
    }
}
