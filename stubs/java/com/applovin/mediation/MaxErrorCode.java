package com.applovin.mediation;

/**
 * Stand-in for MAX's error codes.
 */
public class MaxErrorCode {
    public static final int NO_FILL = 204;
    public static final int FULLSCREEN_AD_NOT_READY = -24;
}
