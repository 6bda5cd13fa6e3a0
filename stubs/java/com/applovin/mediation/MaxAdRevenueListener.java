package com.applovin.mediation;

/**
 * Stand-in for MAX's listener of each impression's revenue.
 */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
