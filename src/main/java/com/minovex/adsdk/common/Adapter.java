package com.minovex.adsdk.common;

import android.app.Application;
import android.view.ViewGroup;

import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;

import java.util.Map;

/**
 * One ad network or mediation, created by AdapterRepository. Loads and shows report back to the
 * strategy given with them. A "bidding" load or show is for a unit whose network bids for itself;
 * a bidding request asks it for a price first.
 */
public interface Adapter {

    void init(Application application, String appId, Map<String, Object> extras, IInitListener listener);

    String getPlatform();

    String getPlatformVersion();

    boolean isValid(String adUnitId);

    void muteAd(boolean mute);

    void loadInterstitialAd(RequestAd requestAd, BaseLoadStrategy listener);

    void loadInterBiddingAd(String adUnitId, BaseLoadStrategy listener);

    void loadInterBiddingRequest(RequestAd requestAd, BaseLoadStrategy listener);

    void showInterstitialAd(String adUnitId, BaseLoadStrategy listener);

    void showInterstitialBiddingAd(String adUnitId, BaseLoadStrategy listener);

    void loadAppOpenAd(RequestAd requestAd, BaseLoadStrategy listener);

    void loadAppOpenBiddingAd(String adUnitId, BaseLoadStrategy listener);

    void loadAppOpenBiddingRequest(RequestAd requestAd, BaseLoadStrategy listener);

    void showAppOpenAd(String adUnitId, BaseLoadStrategy listener);

    void showAppOpenBiddingAd(String adUnitId, BaseLoadStrategy listener);

    void loadRewardedVideoAd(RequestAd requestAd, BaseLoadStrategy listener);

    void loadRewardBiddingAd(String adUnitId, BaseLoadStrategy listener);

    void loadRewardBiddingRequest(RequestAd requestAd, BaseLoadStrategy listener);

    void showRewardedVideoAd(String adUnitId, BaseLoadStrategy listener);

    void showRewardedVideoBiddingAd(String adUnitId, BaseLoadStrategy listener);

    void loadBannerAd(RequestAd requestAd, BannerSize size, BaseLoadStrategy listener);

    void showBannerAd(String adUnitId, ViewGroup container, BaseLoadStrategy listener);

    void loadNativeAd(RequestAd requestAd, BaseLoadStrategy listener);

    /**
     * layoutId -100 picks the default layout for the device.
     */
    void showNativeAd(String adUnitId, ViewGroup container, int layoutId, BaseLoadStrategy listener);
}
