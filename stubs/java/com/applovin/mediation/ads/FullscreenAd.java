package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.StubMaxAd;

import java.util.HashMap;
import java.util.Map;

/**
 * The MAX stand-in's full-screen ad: a load fills, a show displays the ad, pays its revenue and,
 * as the user closes it, hides it. Every report comes on the main looper, in that order.
 */
abstract class FullscreenAd {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private final MaxAdFormat mFormat;
    private final Map<String, String> mExtraParameters = new HashMap<>();
    private final Map<String, Object> mLocalExtraParameters = new HashMap<>();
    private MaxAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private MaxAd mLoadedAd;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        mAdUnitId = adUnitId;
        mFormat = format;
    }

    void setAdListener(MaxAdListener listener) {
        mListener = listener;
    }

    MaxAdListener getAdListener() {
        return mListener;
    }

    public void setExtraParameter(String key, String value) {
        mExtraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        mLocalExtraParameters.put(key, value);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    /**
     * Unlike MAX, whose load can fail and report onAdLoadFailed, this stub always fills on the
     * next main-looper turn.
     */
    public void loadAd() {
        mMainHandler.post(() -> {
            mLoadedAd = new StubMaxAd(mAdUnitId, mFormat);
            if (mListener != null) {
                mListener.onAdLoaded(mLoadedAd);
            }
        });
    }

    public boolean isReady() {
        return mLoadedAd != null;
    }

    /**
     * Nothing is put on screen: displayed, revenue paid and hidden all come in one main-looper
     * task, where MAX hides only when the user closes the ad.
     */
    void show() {
        MaxAd ad = mLoadedAd;
        mLoadedAd = null;
        mMainHandler.post(() -> {
            if (mListener == null) {
                return;
            }
            if (ad == null) {
                mListener.onAdDisplayFailed(null, new MaxError(MaxErrorCode.FULLSCREEN_AD_NOT_READY, "ad not ready"));
                return;
            }
            mListener.onAdDisplayed(ad);
            if (mRevenueListener != null) {
                mRevenueListener.onAdRevenuePaid(ad);
            }
            onWatched(ad);
            mListener.onAdHidden(ad);
        });
    }

    void onWatched(MaxAd ad) {
    }
}
