package com.minovex.adsdk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement's ad units of one group type (MAX, MSP, waterfall or bidding), which one loader
 * loads. After a config update that drops the type it holds no unit.
 */
public class AdGroup {
    private final AdGroupType mAdGroupType;
    private List<AdUnit> mAdUnits = new ArrayList<>();

    public AdGroup(AdGroupType adGroupType) {
        mAdGroupType = adGroupType;
    }

    public AdGroupType getAdGroupType() {
        return mAdGroupType;
    }

    public List<AdUnit> getAdUnits() {
        return mAdUnits;
    }

    public void setAdUnits(List<AdUnit> adUnits) {
        mAdUnits = adUnits;
    }
}
