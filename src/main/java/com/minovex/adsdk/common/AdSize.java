package com.minovex.adsdk.common;

/**
 * A splash ad's size in dp; 0 means the full screen side.
 */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getDefaultAdSize() {
        return new AdSize(0, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
