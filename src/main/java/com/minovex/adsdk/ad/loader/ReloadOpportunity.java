package com.minovex.adsdk.ad.loader;

/**
 * Why a unit is to be loaded again: its ad was closed, failed to load or to show, or a banner or
 * native ad was shown.
 */
public enum ReloadOpportunity {
    AD_CLOSE,
    LOAD_ERROR,
    SHOW_ERROR,
    BANNER_SHOW,
    NATIVE_SHOW
}
