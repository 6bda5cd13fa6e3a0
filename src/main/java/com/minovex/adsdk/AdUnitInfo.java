package com.minovex.adsdk;

import com.minovex.adsdk.core.AdUnit;

/**
 * What the game may know of the ad that a placement would show now.
 */
public class AdUnitInfo {
    private final String adUnitId;
    private final String adType;
    private final String network;
    private final double ecpm;

    public AdUnitInfo(AdUnit adUnit) {
        adUnitId = adUnit.getAdUnitId();
        adType = adUnit.getAdType().getName();
        network = adUnit.getSecondaryNetwork();
        ecpm = adUnit.getEcpm();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * The network that filled it (for MAX, the mediated one).
     */
    public String getNetwork() {
        return network;
    }

    public double getEcpm() {
        return ecpm;
    }

    @Override
    public String toString() {
        return "AdUnitInfo{" + adUnitId + ", " + adType + ", " + network + ", ecpm=" + ecpm + "}";
    }
}
