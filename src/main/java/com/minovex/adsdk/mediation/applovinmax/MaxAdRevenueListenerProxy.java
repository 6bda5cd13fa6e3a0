package com.minovex.adsdk.mediation.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.minovex.adsdk.common.util.LogUtil;

/**
 * Hands MAX's revenue reports on; a failure in handling one is logged and never reaches MAX.
 */
public class MaxAdRevenueListenerProxy implements MaxAdRevenueListener {
    private final MaxAdRevenueListener mListener;

    public MaxAdRevenueListenerProxy(MaxAdRevenueListener listener) {
        mListener = listener;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        try {
            mListener.onAdRevenuePaid(ad);
        } catch (Throwable e) {
            LogUtil.e("ADSDK_MaxRevenue", "onAdRevenuePaid failed: " + e);
        }
    }
}
