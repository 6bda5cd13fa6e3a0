package com.applovin.mediation.nativeAds;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.StubMaxAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MAX's native ad loader: a load fills on the main looper with an ad to render
 * yourself; rendering puts the ad's assets into the view and pays its revenue.
 */
public class MaxNativeAdLoader {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private final Map<String, String> mExtraParameters = new HashMap<>();
    private MaxNativeAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;

    public MaxNativeAdLoader(String adUnitId, android.content.Context context) {
        mAdUnitId = adUnitId;
    }

    public void setExtraParameter(String key, String value) {
        mExtraParameters.put(key, value);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        mListener = listener;
    }

    /**
     * Always fills, never reporting onNativeAdLoadFailed as MAX can.
     */
    public void loadAd() {
        mMainHandler.post(() -> {
            if (mListener != null) {
                mListener.onNativeAdLoaded(null, new StubMaxAd(mAdUnitId, MaxAdFormat.NATIVE));
            }
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        view.bind(ad);
        if (mRevenueListener != null) {
            mRevenueListener.onAdRevenuePaid(ad);
        }
        return true;
    }

    /**
     * Empty here, while MAX releases the ad's resources.
     */
    public void destroy(MaxAd ad) {
    }
}
