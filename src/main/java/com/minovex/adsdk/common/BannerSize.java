package com.minovex.adsdk.common;

/**
 * Banner sizes the game can ask for: a standard banner, or HEIGHT_LARGE, the 300x250 MREC.
 */
public enum BannerSize {
    HEIGHT_SMALL,
    HEIGHT_LARGE;

    public static BannerSize getDefault() {
        return HEIGHT_SMALL;
    }
}
