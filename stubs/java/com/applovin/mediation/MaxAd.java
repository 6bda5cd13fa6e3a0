package com.applovin.mediation;

/**
 * Stand-in for a MAX ad: its unit, format, the network that filled it and its revenue.
 */
public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    String getNetworkName();

    String getNetworkPlacement();

    /**
     * The impression's value in USD.
     */
    double getRevenue();

    String getRevenuePrecision();
}
