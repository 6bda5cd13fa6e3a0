package com.amazon.device.ads;

/**
 * Stand-in for the mediation APS bids through.
 */
public class DTBAdNetworkInfo {
    private final DTBAdNetwork mAdNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
        mAdNetwork = adNetwork;
    }
}
