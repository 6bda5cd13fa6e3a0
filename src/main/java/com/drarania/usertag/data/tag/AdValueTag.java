package com.drarania.usertag.data.tag;

import com.drarania.usertag.UserTagKey;

/**
 * 广告价值: interstitial eCPM ranges in USD, lower bound inclusive.
 */
public enum AdValueTag implements ITag {
    ZERO_FIVE("0-5", 0),
    FIVE_TEN("5-10", 5),
    TEN_TWENTY("10-20", 10),
    TWENTY_FIFTY("20-50", 20),
    FIFTY_INFINITY("50+", 50),
    UNSET("unset", Double.MAX_VALUE);

    private final String name;
    private final double minEcpm;

    AdValueTag(String name, double minEcpm) {
        this.name = name;
        this.minEcpm = minEcpm;
    }

    @Override
    public String getKey() {
        return UserTagKey.AD_VALUE;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The name of the range that holds the eCPM; a negative eCPM gives UNSET's.
     */
    public static String getName(double ecpm) {
        AdValueTag result = UNSET;
        for (AdValueTag tag : values()) {
            if (ecpm >= tag.minEcpm && tag != UNSET) {
                result = tag;
            }
        }
        return result.name;
    }
}
