package com.minovex.adsdk.utils;

import com.minovex.adsdk.core.AdUnit;

public class BiddingUtils {

    /**
     * A unit that the config marks with the id type "bidding" is bid for by its own network.
     */
    public static boolean isRemoteBiddingNetwork(AdUnit adUnit) {
        return "bidding".equals(adUnit.getIdType());
    }
}
