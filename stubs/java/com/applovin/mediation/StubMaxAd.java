package com.applovin.mediation;

/**
 * The MAX stand-in's ad: filled by AppLovin's own exchange for the unit itself. Its revenue is not
 * known here, so it reports 0 ("undefined" precision).
 */
public class StubMaxAd implements MaxAd {
    private final String mAdUnitId;
    private final MaxAdFormat mFormat;

    public StubMaxAd(String adUnitId, MaxAdFormat format) {
        mAdUnitId = adUnitId;
        mFormat = format;
    }

    @Override
    public String getAdUnitId() {
        return mAdUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return mFormat;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getNetworkPlacement() {
        return mAdUnitId;
    }

    @Override
    public double getRevenue() {
        return 0;
    }

    @Override
    public String getRevenuePrecision() {
        return "undefined";
    }
}
