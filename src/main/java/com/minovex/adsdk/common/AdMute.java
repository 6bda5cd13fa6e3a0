package com.minovex.adsdk.common;

/**
 * Whether the game wants ads muted; read when MAX starts and set again by MinovexAd.muteAd.
 */
public class AdMute {
    private static volatile boolean sMuteAd;

    public static boolean isMuteAd() {
        return sMuteAd;
    }

    public static void setMuteAd(boolean muteAd) {
        sMuteAd = muteAd;
    }
}
