package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.StubMaxAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MAX's banner or MREC view: each load fills it with a new ad and pays that ad's
 * revenue, on the main looper. It refreshes only when loaded.
 */
public class MaxAdView extends FrameLayout {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private final MaxAdFormat mFormat;
    private final Map<String, String> mExtraParameters = new HashMap<>();
    private final Map<String, Object> mLocalExtraParameters = new HashMap<>();
    private MaxAdViewAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private int mGravity;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        mAdUnitId = adUnitId;
        mFormat = format;
    }

    public MaxAdFormat getAdFormat() {
        return mFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        mExtraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        mLocalExtraParameters.put(key, value);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * Empty, since this stub never refreshes on its own, while MAX refreshes the banner on a timer
     * until this is called.
     */
    public void stopAutoRefresh() {
    }

    public void loadAd() {
        mMainHandler.post(() -> {
            MaxAd ad = new StubMaxAd(mAdUnitId, mFormat);
            if (mListener != null) {
                mListener.onAdLoaded(ad);
            }
            if (mRevenueListener != null) {
                mRevenueListener.onAdRevenuePaid(ad);
            }
        });
    }
}
