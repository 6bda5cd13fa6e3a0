/*
 * Sorts an ad unit into one of four request groups. A private map from each group's lowercase
 * label to its constant is filled once, when the enum class loads.
 */
package com.minovex.adsdk.core;

import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.utils.BiddingUtils;

import java.util.HashMap;
import java.util.Map;

public enum AdGroupType {

    WATERFALL("waterfall"),
    BIDDING("bidding"),
    MAX("max"),
    MSP("msp");

    public String name;

    private static Map<String, AdGroupType> nameMap = new HashMap<>();

    static {
        for (AdGroupType value : AdGroupType.values()) {
            nameMap.put(value.name, value);
        }
    }

    AdGroupType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The platform checks run first, so an APPLOVINMAX or MSP unit is MAX or MSP even when the
     * bidding check would also accept it. Every other unit falls back to WATERFALL.
     */
    public static AdGroupType getAdGroupType(AdUnit adUnit){
        Platform platform = adUnit.getPlatform();
        if (platform == Platform.APPLOVINMAX){
            return MAX;
        } else if (platform == Platform.MSP){
            return MSP;
        } else if (BiddingUtils.isRemoteBiddingNetwork(adUnit)){
            return BIDDING;
        }

        return WATERFALL;
    }

}
