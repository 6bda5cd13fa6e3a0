package com.minovex.adsdk.utils;

import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;

public class BiddingUtils {

    /**
     * A unit that the config marks with the id type "bidding" is bid for by its own network.
     */
    public static boolean isRemoteBiddingNetwork(AdUnit adUnit) {
        return "bidding".equals(adUnit.getIdType());
    }

    /**
     * The same for a unit known by its id; false for an unknown id.
     */
    public static boolean isRemoteBiddingNetwork(String adUnitId) {
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        return adUnit != null && isRemoteBiddingNetwork(adUnit);
    }
}
