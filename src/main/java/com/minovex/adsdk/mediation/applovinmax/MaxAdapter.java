/*
 * Adapts AppLovin MAX to the SDK's mediation base class: it loads and shows rewarded,
 * interstitial, app-open, banner and native ads, and turns MAX callbacks into the base class's
 * notify events. Each load builds or reuses a MAX object, applies the UID2 token and the optional
 * no-retry and test-mode extras, and installs a revenue proxy and an ad listener before loading.
 * Rewarded, interstitial and banner loads first ask ApsAdLoader for an Amazon bid and pass its
 * response or error to MAX as a local extra. The doShow methods get the loaded object back and
 * display it; isValid reads the inherited mCachedAdMap, and banner reuse reads mMaxAdLoaderMap.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdaptiveBannerUtil;
import com.minovex.adsdk.common.util.DeviceUtil;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashSet;
import java.util.Map;

public class MaxAdapter extends MaxMediationAdapter {

    /**
     * Log tag shared by every LogUtil call in this adapter.
     */
    private static final String TAG = "ADSDK_ApplovinMax";
    /**
     * MAX extra-parameter key. It is set to "true" on each ad object whose extras ask
     * Utils.isDisableRetry to turn off MAX's own retrying.
     */
    private static final String KEY_MAX_DISABLE_AUTO_RETRY = "disable_auto_retries";

    public static void openDebugView(Activity activity) {
        // Opens the AppLovin mediation debugger for the SDK instance tied to the given activity,
        // so the integration of each network can be checked on the device.
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public void initSdk(Application application, String appKey, Map<String, Object> extras,
                           IInitListener initListener) {
        // Initialisation is handed to MaxInitHelper. The listener reports the result to the
        // caller.
        MaxInitHelper.init(application, appKey, extras, initListener);
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // Returns the set that Utils builds, naming the activities used to show ads.
        return Utils.getAdShowActivitySet();
    }

    @Override
    public MaxRewardedAd doLoadRewardedVideoAd(String adUnitId, Map<String, Object> extras) {
        // The load flow is: configure the MAX object, wire the listeners, run the Amazon pre-bid,
        // and then call loadAd from that bid's callback. The object is returned at once, before
        // the load finishes.
        if (LogUtil.isShowLog()) LogUtil.i(TAG, "loadRewardAd：" + adUnitId);
        Context context = getApplicationCtx();
        // The APS unit id comes from extras. It is also put into every callback bundle, so revenue
        // and click events can carry the Amazon unit.
        String apsAdUnitId = ApsAdLoader.getApsAdUnitId(AdType.REWARDED, extras);
        // MAX's getInstance returns the SDK's rewarded object for this unit id. The listeners set
        // below therefore replace those left by an earlier load of the same unit.
        MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(adUnitId, context);

        // The UID2 token is set before loading, so it goes out with this ad request.
        Utils.setRewardUID2Token(context, maxRewardedAd);
        if (Utils.isDisableRetry(extras)) {
            maxRewardedAd.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "disable reward auto retry, adUnitId:" + adUnitId);
        }


        // Test mode only adds a local extra. The unit id and the load path stay the same.
        if (BaseMinovexAd.isTestMode()) {
            // Set extras to test mode
            maxRewardedAd.setLocalExtraParameter("pm_test_mode", true);
        }

        // The proxy wraps the lambda as MAX's revenue listener. Each paid impression becomes an
        // ACTION_REVENUE_PAID event with the MAX revenue data and the APS unit id.
        MaxAdRevenueListenerProxy revenueListenerProxy = new MaxAdRevenueListenerProxy(ad -> {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG,
                        "RewardedAd onAdRevenuePaid " + adUnitId + " adValue：" + ad.getRevenue()
                                + " Precision：" + ad.getRevenuePrecision());
            }

            // getAdRequestId runs when the callback fires, not when the load starts. The event
            // therefore carries the request id recorded for this unit at that moment.
            notifyADAction(BaseLoadStrategy.ACTION_REVENUE_PAID, adUnitId, getAdRequestId(adUnitId),
                    Utils.getMediationCallbackBundle(ad, apsAdUnitId));
        });
        maxRewardedAd.setRevenueListener(revenueListenerProxy);


        MaxRewardedAdListener rewardedAdListener = new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "RewardedAd onUserRewarded " + adUnitId);
                // The reward is reported as a completion with the ad-unit bundle, not the
                // mediation bundle used for load and revenue.
                notifyRewardedVideoCompleted(adUnitId, getAdRequestId(adUnitId),
                        Utils.getMaxAdUnitBundle(maxAd, apsAdUnitId));
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "RewardedAd onAdLoaded " + adUnitId + " adValue：" + maxAd.getRevenue()
                            + " precision：" + maxAd.getRevenuePrecision());
                // The loaded MaxRewardedAd is handed to the base class as the ad object. The
                // doShowRewardedVideoAd method later receives it back.
                notifyLoadSuccess(adUnitId, getAdRequestId(adUnitId), maxRewardedAd,
                        Utils.getMediationCallbackBundle(maxAd, apsAdUnitId));
            }


            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                // Display is only logged. The show itself was already signalled by
                // notifyCallAdShow when showAd was called.
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "RewardedAd onAdDisplayed " + adUnitId);
            }


            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "RewardedAd onAdHidden " + adUnitId);
                // Hiding the ad is the close event for the caller, and it fires whether or not the
                // user was rewarded.
                notifyAdClose(adUnitId, getAdRequestId(adUnitId),
                        Utils.getMaxAdUnitBundle(maxAd, apsAdUnitId));
            }


            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "RewardedAd onAdClicked " + adUnitId);
                notifyAdClick(adUnitId, getAdRequestId(adUnitId),
                        Utils.getMaxAdUnitBundle(maxAd, apsAdUnitId));
            }

            @Override
            public void onAdLoadFailed(String failedAdUnitId, MaxError error) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "RewardedAd onAdLoadFailed " + adUnitId);
                // The error is reported against the captured adUnitId, not failedAdUnitId, and is
                // turned into the SDK's error type by Utils.convertAdLoadError.
                notifyLoadError(adUnitId, getAdRequestId(adUnitId),
                        Utils.convertAdLoadError(error));
            }


            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "RewardedAd onAdDisplayFailed " + adUnitId);
                // A display failure sends both the converted error and a bundle that keeps the raw
                // MAX error together with the ad data.
                notifyShowError(adUnitId, getAdRequestId(adUnitId),
                        Utils.convertAdShowError(error),
                        Utils.getMaxAdShowErrorBundle(maxAd, apsAdUnitId, error));
            }
        };
        // The listener must be in place before loadAd, which only runs inside the APS callbacks
        // below.
        maxRewardedAd.setListener(rewardedAdListener);

        // loadAd is called on each of the three APS outcomes. Amazon's result only decides which
        // local extra, if any, MAX gets, so a failed or skipped bid still leads to a MAX load.
        ApsAdLoader.loadReward(apsAdUnitId, new ApsAdLoader.ApsAdListener() {
            @Override
            public void onNotLoad() {
                maxRewardedAd.loadAd();
            }

            @Override
            public void onFailure(AdError adError) {
                // A failed bid is still passed on as "amazon_ad_error" so that MAX can account for
                // the Amazon error.
                maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                maxRewardedAd.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // The winning Amazon response is attached under "amazon_ad_response" so MAX can
                // include that bid in its auction.
                maxRewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                maxRewardedAd.loadAd();
            }
        });

        // This event is sent right after the APS request starts, so it can come before the MAX
        // load has actually started.
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
        return maxRewardedAd;
    }


    @Override
    public MaxInterstitialAd doLoadInterstitialAd(String adUnitId, Map<String, Object> extras) {
        // This follows the same configure, pre-bid and load sequence as the rewarded path, but
        // uses a new MaxInterstitialAd for each call.
        if (LogUtil.isShowLog()) LogUtil.i(TAG, "loadInterAd：" + adUnitId);
        Context context = getApplicationCtx();
        String apsAdUnitId = ApsAdLoader.getApsAdUnitId(AdType.INTERSTITIAL, extras);
        // A new instance is created on every load, so listeners from earlier loads stay on their
        // own objects.
        MaxInterstitialAd interAd = new MaxInterstitialAd(adUnitId, context);

        // The UID2 token is set with the interstitial-specific Utils helper before the first
        // request.
        Utils.setInterUID2Token(context, interAd);
        if (Utils.isDisableRetry(extras)) {
            interAd.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "disable inter auto retry, adUnitId:" + adUnitId);
        }


        if (BaseMinovexAd.isTestMode()) {
            // Set extras to test mode
            interAd.setLocalExtraParameter("pm_test_mode", true);
        }

        // Revenue events carry the APS unit id, the same as the rewarded path.
        MaxAdRevenueListenerProxy revenueListenerProxy = new MaxAdRevenueListenerProxy(ad -> {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG,
                        "InterstitialAd onAdRevenuePaid " + adUnitId + " adValue：" + ad.getRevenue()
                                + " Precision：" + ad.getRevenuePrecision());
            }
            notifyADAction(BaseLoadStrategy.ACTION_REVENUE_PAID, adUnitId, getAdRequestId(adUnitId),
                    Utils.getMediationCallbackBundle(ad, apsAdUnitId));
        });
        interAd.setRevenueListener(revenueListenerProxy);

        MaxAdListener adListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdLoaded " + adUnitId + " adValue：" + ad.getRevenue()
                            + " precision：" + ad.getRevenuePrecision());
                }
                // The interstitial object itself becomes the cached ad that doShowInterstitialAd
                // receives.
                notifyLoadSuccess(adUnitId, getAdRequestId(adUnitId), interAd,
                        Utils.getMediationCallbackBundle(ad, apsAdUnitId));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Only logged, as with the other formats. The show was already signalled when
                // showAd was called.
                LogUtil.i(TAG, "InterstitialAd onAdDisplayed " + adUnitId);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdHidden " + adUnitId);
                // Hiding the interstitial is reported as the close event.
                notifyAdClose(adUnitId, getAdRequestId(adUnitId),
                        Utils.getMaxAdUnitBundle(ad, apsAdUnitId));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdClicked " + adUnitId);
                notifyAdClick(adUnitId, getAdRequestId(adUnitId),
                        Utils.getMaxAdUnitBundle(ad, apsAdUnitId));
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "InterstitialAd onAdLoadFailed " + adUnitId);
                notifyLoadError(adUnitId, getAdRequestId(adUnitId),
                        Utils.convertAdLoadError(error));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "InterstitialAd onAdDisplayFailed " + adUnitId);
                // Like the rewarded path, this reports the converted error together with a bundle
                // that keeps the raw MaxError.
                notifyShowError(adUnitId, getAdRequestId(adUnitId),
                        Utils.convertAdShowError(error),
                        Utils.getMaxAdShowErrorBundle(ad, apsAdUnitId, error));
            }
        };

        interAd.setListener(adListener);

        // Every outcome ends in interAd.loadAd(), so an Amazon failure only changes the local
        // extras.
        ApsAdLoader.loadInter(apsAdUnitId, new ApsAdLoader.ApsAdListener() {
            @Override
            public void onNotLoad() {
                interAd.loadAd();
            }

            @Override
            public void onFailure(AdError adError) {
                interAd.setLocalExtraParameter("amazon_ad_error", adError);
                interAd.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                interAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                interAd.loadAd();
            }
        });

        // This fires as soon as the APS request has started, before MAX reports anything.
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
        return interAd;
    }


    @Override
    public MaxAppOpenAd doLoadAppOpenAd(String adUnitId, Map<String, Object> extras) {
        // App-open ads skip the Amazon pre-bid. Bundles get a null APS unit id, and loadAd is
        // called directly.
        if (LogUtil.isShowLog()) LogUtil.i(TAG, "loadAppOpenAd：" + adUnitId);
        Context context = getApplicationCtx();
        MaxAppOpenAd appOpenAd = new MaxAppOpenAd(adUnitId, context);

        // The app-open variant of the UID2 helper is used.
        Utils.setAppOpenUID2Token(context, appOpenAd);
        if (Utils.isDisableRetry(extras)) {
            appOpenAd.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "disable app open auto retry, adUnitId:" + adUnitId);
        }

        // The revenue proxy passes null for the APS id, since no Amazon unit takes part in this
        // format.
        MaxAdRevenueListenerProxy revenueListenerProxy = new MaxAdRevenueListenerProxy(ad -> {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG,
                        "AppOpenAd onAdRevenuePaid " + adUnitId + " adValue：" + ad.getRevenue()
                                + " Precision：" + ad.getRevenuePrecision());
            }
            notifyADAction(BaseLoadStrategy.ACTION_REVENUE_PAID, adUnitId, getAdRequestId(adUnitId),
                    Utils.getMediationCallbackBundle(ad, null));
        });
        appOpenAd.setRevenueListener(revenueListenerProxy);

        MaxAdListener appOpenAdListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG,
                            "AppOpenAd onAdLoaded " + adUnitId + " adValue：" + ad.getRevenue()
                                    + " precision：" + ad.getRevenuePrecision());
                }
                // The MaxAppOpenAd instance is the object that doShowAppOpenAd later shows.
                notifyLoadSuccess(adUnitId, getAdRequestId(adUnitId), appOpenAd,
                        Utils.getMediationCallbackBundle(ad, null));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "AppOpenAd onAdDisplayed " + adUnitId);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "AppOpenAd onAdHidden " + adUnitId);
                // The close event is built from the ad-unit bundle with no APS id.
                notifyAdClose(adUnitId, getAdRequestId(adUnitId),
                        Utils.getMaxAdUnitBundle(ad, null));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "AppOpenAd onAdClicked " + adUnitId);
                notifyAdClick(adUnitId, getAdRequestId(adUnitId),
                        Utils.getMaxAdUnitBundle(ad, null));
            }

            @Override
            public void onAdLoadFailed(String failedAdUnitId, MaxError error) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "AppOpenAd onAdLoadFailed " + adUnitId);
                // As in the rewarded path, the captured adUnitId is reported and failedAdUnitId is
                // not used.
                notifyLoadError(adUnitId, getAdRequestId(adUnitId),
                        Utils.convertAdLoadError(error));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "AppOpenAd onAdDisplayFailed " + adUnitId);
                notifyShowError(adUnitId, getAdRequestId(adUnitId),
                        Utils.convertAdShowError(error),
                        Utils.getMaxAdShowErrorBundle(ad, null, error));
            }
        };

        appOpenAd.setListener(appOpenAdListener);
        // Here loadAd runs at once, because no APS callback has to come first.
        appOpenAd.loadAd();

        // The network-request event follows the direct load call.
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));

        return appOpenAd;
    }

    @Override
    public void doLoadBannerAd(String adUnitId, String adRequestId, BannerSize size, Map<String, Object> extras) {
        // Banner loads take an explicit adRequestId. Unlike the full-screen formats, callbacks use
        // that captured id instead of looking it up later.
        if (LogUtil.isShowLog()) LogUtil.i(TAG, "loadBannerAd：" + adUnitId);
        // Gets the cached view for this unit or creates one. Listeners are rebound to this request
        // either way.
        MaxAdView maxAdView = getBannerAdView(adUnitId, adRequestId, size, extras);
        if (LogUtil.isShowLog()) LogUtil.i(TAG, "loadBannerAd bannerAdView address: " + maxAdView.hashCode());

        // The APS id is read from extras again here. getBannerAdView reads it the same way for its
        // callbacks.
        ApsAdLoader.loadBanner(ApsAdLoader.getApsAdUnitId(AdType.BANNER, extras), size, new ApsAdLoader.ApsAdListener() {
            @Override
            public void onNotLoad() {
                // When no Amazon request is made, the view loads straight away.
                maxAdView.loadAd();
            }

            @Override
            public void onFailure(AdError adError) {
                // A failed bid is attached as "amazon_ad_error" and the view loads anyway.
                maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                maxAdView.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // A successful bid is attached as "amazon_ad_response" for MAX's auction.
                maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                maxAdView.loadAd();
            }
        });

        // This is sent as soon as the APS request has started.
        notifyNetworkRequest(adUnitId, adRequestId);
    }

    private MaxAdView getBannerAdView(String adUnitId, String adRequestId, BannerSize size, Map<String, Object> extras) {
        // Banner views are kept per unit id in mMaxAdLoaderMap. A second load for the same unit
        // reuses the same MaxAdView and does not build a new one.
        MaxAdView maxAdView = (MaxAdView) mMaxAdLoaderMap.get(adUnitId);
        boolean isNew = false;
        String apsAdUnitId = ApsAdLoader.getApsAdUnitId(AdType.BANNER, extras);
        // On first use the view is created, stored in the map and given its listeners, all in this
        // order.
        if (maxAdView == null) {
            LogUtil.i(TAG, "getBannerAdView create MaxAdView");
            maxAdView = createBannerView(adUnitId, adRequestId, size, extras);
            isNew = true;
            mMaxAdLoaderMap.put(adUnitId, maxAdView);
            setMaxAdViewListener(getApplicationCtx(), maxAdView, adUnitId, adRequestId, apsAdUnitId);
        }
        // On a reused view the listeners are replaced so that load, click and revenue callbacks
        // report the adRequestId of this load, not the previous one.
        if (!isNew) {
            // Reused view: bind listeners to the current request
            setMaxAdViewListener(getApplicationCtx(), maxAdView, adUnitId, adRequestId, apsAdUnitId);
        }
        return maxAdView;
    }

    private MaxAdView createBannerView(String adUnitId, String adRequestId, BannerSize size,
                                       Map<String, Object> extras) {
        MaxAdView maxAdView;
        Context context = getApplicationCtx();
        int heightPx;
        // HEIGHT_LARGE gets a 300x250 dp MREC. Every other size gets a full-width standard or
        // adaptive banner.
        if (size == BannerSize.HEIGHT_LARGE) {
            maxAdView = new MaxAdView(adUnitId, MaxAdFormat.MREC, context);
            // dpToPx turns the dp size into pixels for this screen. At a density of 2.0, 300x250
            // dp becomes a 600x500 px layout.
            maxAdView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            AppLovinSdkUtils.dpToPx(context, 300),
                            AppLovinSdkUtils.dpToPx(context, 250))
            );
        } else {
            // This constructor has no format argument. The banner height below comes from
            // MaxAdFormat.BANNER.
            maxAdView = new MaxAdView(adUnitId, context);
            int heightDp;
            // When adaptive banners are disabled this is the fixed banner height. Otherwise it is
            // the adaptive height for this context, and adaptive_banner is switched on for the view.
            if (AdaptiveBannerUtil.isDisableAdaptiveBanner()) {
                heightDp = MaxAdFormat.BANNER.getSize().getHeight();
            } else {
                heightDp = MaxAdFormat.BANNER.getAdaptiveSize(context).getHeight();
                // set to adaptive banner
                maxAdView.setExtraParameter("adaptive_banner", "true");
            }

            // The chosen height is turned into pixels for the layout params. At a density of 2.0,
            // a 60 dp height gives 120 px.
            heightPx = AppLovinSdkUtils.dpToPx(context, heightDp);
            maxAdView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            heightPx)
            );
        }

        // MREC width and height are 300 and 250 respectively, on phones and tablets
        maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        // Auto-refresh is switched off after the extra that allows pausing immediately is set, so
        // the pause takes effect from the start.
        maxAdView.stopAutoRefresh();

        // The UID2 token is set on the new view here and again after each successful load.
        Utils.setMaxAdViewUID2Token(context, maxAdView);

        // setGravity centres the ad inside the view.
        maxAdView.setGravity(Gravity.CENTER);
        // The disable-retry extra is applied only when Utils.isDisableRetry returns true for the
        // extras.
        if (Utils.isDisableRetry(extras)) {
            maxAdView.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "disable banner auto retry, adUnitId:" + adUnitId);
        }

        // In test mode, the view is marked with the same local extra as the full-screen formats.
        if (BaseMinovexAd.isTestMode()) {
            // Set extras to test mode
            maxAdView.setLocalExtraParameter("pm_test_mode", true);
        }

        return maxAdView;
    }

    private void setMaxAdViewListener(Context context, MaxAdView maxAdView, String adUnitId, String adRequestId
            , String apsAdUnitId) {

        // Banner revenue is not reported at once. The event is registered with PendingTaskManager
        // under the unit id, and doShowBannerAd later calls PendingTaskManager.notify for that id.
        MaxAdRevenueListenerProxy revenuePaidListenerProxy = new MaxAdRevenueListenerProxy(ad -> {
            PendingTaskManager.registerPendingTask(adUnitId, () -> {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG,
                            "Banner onAdRevenuePaid " + adUnitId + " adValue：" + ad.getRevenue()
                                    + " Precision：" + ad.getRevenuePrecision());
                }
                // The adRequestId captured when the listener was bound is used here, not one
                // looked up when the task runs.
                notifyADAction(BaseLoadStrategy.ACTION_REVENUE_PAID, adUnitId, adRequestId,
                        Utils.getMediationCallbackBundle(ad, apsAdUnitId));
            });
        });
        // This replaces any revenue listener left on a reused view.
        maxAdView.setRevenueListener(revenuePaidListenerProxy);

        MaxAdViewAdListener adViewAdListener = new MaxAdViewAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                // The view itself is the loaded ad object that doShowBannerAd later receives.
                notifyLoadSuccess(adUnitId, adRequestId, maxAdView,
                        Utils.getMediationCallbackBundle(ad, apsAdUnitId));
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "Banner onLoad " + adUnitId);
                // update the max adview uid2
                Utils.setMaxAdViewUID2Token(context, maxAdView);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "Banner onAdLoadFailed " + error);
                notifyLoadError(adUnitId, adRequestId, Utils.convertAdLoadError(error));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {}

            @Override
            public void onAdClicked(MaxAd ad) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "Banner onAdClicked " + adUnitId);
                // A click is reported with the request id bound to this listener.
                notifyAdClick(adUnitId, adRequestId,
                        Utils.getMaxAdUnitBundle(ad, apsAdUnitId));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "Banner onAdDisplayFailed " + adUnitId);
                // A display failure sends the converted error and a bundle that keeps the raw
                // MaxError.
                notifyShowError(adUnitId, adRequestId,
                        Utils.convertAdShowError(error),
                        Utils.getMaxAdShowErrorBundle(ad, apsAdUnitId, error));
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }
        };
        // This listener replaces the previous one, so only callbacks from the latest load reach
        // the notify methods.
        maxAdView.setListener(adViewAdListener);
    }

    @Override
    public MaxNativeAdLoader doLoadNativeAd(String adUnitId, String adRequestId, Map<String, Object> extras) {
        Context context = getApplicationCtx();

        MaxNativeAdLoader adLoader = new MaxNativeAdLoader(adUnitId, context);

        // The native variant of the UID2 helper is used, and no APS pre-bid is made.
        Utils.setNativeUID2Token(context, adLoader);
        if (Utils.isDisableRetry(extras)) {
            adLoader.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "disable native auto retry, adUnitId:" + adUnitId);
        }

        MaxAdRevenueListenerProxy revenueListenerProxy = new MaxAdRevenueListenerProxy(ad -> {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG,
                        "Native onAdRevenuePaid " + adUnitId + "adValue：" + ad.getRevenue() + " Precision："
                                + ad.getRevenuePrecision());
            }
            // The revenue event uses the captured adRequestId and a null APS id.
            notifyADAction(BaseLoadStrategy.ACTION_REVENUE_PAID, adUnitId, adRequestId,
                    Utils.getMediationCallbackBundle(ad, null));
        });
        adLoader.setRevenueListener(revenueListenerProxy);

        MaxNativeAdListener nativeAdListener = new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "native onNativeAdLoaded " + adUnitId);
                // The MaxAd, not the loader or the view MAX gives here, is passed on as the loaded
                // ad. The doShowNativeAd method renders it later through the loader.
                notifyLoadSuccess(adUnitId, adRequestId, ad,
                        Utils.getMediationCallbackBundle(ad, null));
            }

            @Override
            public void onNativeAdLoadFailed(String failedAdUnitId, MaxError error) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "native onNativeAdLoadFailed " + adUnitId);
                notifyLoadError(adUnitId, adRequestId, Utils.convertAdLoadError(error));
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "native onAdClicked " + adUnitId);
                notifyAdClick(adUnitId, adRequestId,
                        Utils.getMaxAdUnitBundle(ad, null));
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                if (LogUtil.isShowLog()) LogUtil.i(TAG, "native onNativeAdExpired " + adUnitId);
                // An expired ad is destroyed through its loader and dropped from the cache. It is
                // then reported as a Timeout load error, so isValid gives false for this unit
                // afterwards.
                adLoader.destroy(ad);
                mCachedAdMap.remove(adUnitId);
                notifyLoadError(adUnitId, adRequestId, com.minovex.adsdk.common.util.AdError.Timeout);
            }
        };

        adLoader.setNativeAdListener(nativeAdListener);
        // Loading starts once the native listener is attached.
        adLoader.loadAd();

        notifyNetworkRequest(adUnitId, adRequestId);
        return adLoader;
    }

    @Override
    public void doShowRewardedVideoAd(String adUnitId, MaxRewardedAd rewardedAd) {
        if (LogUtil.isShowLog()) LogUtil.i(TAG, "showRewardAd: " + adUnitId);
        // Rewarded ads are shown on the host activity. With no such activity, a show error is sent
        // and notifyCallAdShow is skipped.
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(adUnitId,
                    com.minovex.adsdk.common.util.AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        // notifyCallAdShow below only records the showAd call. Display success or failure arrives
        // later through the listener.
        rewardedAd.showAd(activity);

        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
    }

    @Override
    public void doShowInterstitialAd(String adUnitId, MaxInterstitialAd interstitialAd) {
        if (LogUtil.isShowLog()) LogUtil.i(TAG, "showInterAd: " + adUnitId);
        // This uses the same null-activity guard as the rewarded path. When it fails, the call
        // returns before showAd.
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(adUnitId,
                    com.minovex.adsdk.common.util.AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        // The interstitial is shown on the host activity, and the show call is reported straight
        // after.
        interstitialAd.showAd(activity);

        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
    }

    @Override
    public void doShowAppOpenAd(String adUnitId, MaxAppOpenAd appOpenAd) {
        if (LogUtil.isShowLog()) LogUtil.i(TAG, "showAppOpenAd: " + adUnitId);

        // App-open showAd takes no activity, so this path has no null check.
        appOpenAd.showAd();

        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
    }

    @Override
    public void doShowBannerAd(String adUnitId, MaxAdView bannerAdView, ViewGroup container) {
        if (LogUtil.isShowLog()) LogUtil.i(TAG, "showBanner: " + adUnitId);
        if (LogUtil.isShowLog())
            LogUtil.i(TAG, "showBanner bannerAdView address: " + bannerAdView.hashCode());

        //recover view status
        bannerAdView.setVisibility(View.VISIBLE);
        // A hidden container is made visible again so that the banner added below can be seen.
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        // The container is cleared so that only this banner sits in it.
        container.removeAllViews();
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // A reused view may still be attached to another container. That parent is emptied so that
        // addView does not fail on a view that already has a parent, and all the parent's other
        // children are removed with it.
        if (bannerAdView.getParent() instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) bannerAdView.getParent();
            vp.removeAllViews();
        }
        container.addView(bannerAdView, adLayoutParams);
        // Releasing the pending tasks for this unit here means banner revenue events are sent only
        // after the view has been placed on screen.
        PendingTaskManager.notify(adUnitId);

        // The show call is reported after the banner is attached and the pending revenue tasks are
        // released.
        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
    }

    @Override
    public void doShowNativeAd(String adUnitId, MaxNativeAdLoader nativeAdLoader, MaxAd ad,
                                  ViewGroup container, int layoutId) {
        // -100 selects the default layout for the device type
        if (layoutId == -100) {
            // With -100, a tablet gets the 90 layout and any other device gets the 50 layout. Any
            // other layoutId is used as given.
            if (DeviceUtil.isTabletDevice(getApplicationCtx())) {
                layoutId = R.layout.ad_max_native_banner_90;
            } else {
                layoutId = R.layout.ad_max_native_banner_50;
            }
        }
        // A new MaxNativeAdView is built for each show, using the chosen layout.
        MaxNativeAdView nativeAdView = createNativeAdView(layoutId);
        // Render Native ad into Views
        long timeMillis = System.currentTimeMillis();
        // render fills the bound views from the loaded MaxAd. The time taken is measured only for
        // the log below.
        nativeAdLoader.render(nativeAdView, ad);

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "render native ad cost time:" + (System.currentTimeMillis() - timeMillis));
        }

        // The container is cleared and made visible before the rendered view is added.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        container.addView(nativeAdView);

        // The show call is reported once the native view has been added.
        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
    }

    /**
     * Builds the view binder, which maps the title, body, advertiser, icon, media, options and
     * call-to-action slots to fixed view ids. Every layout passed here must contain those ids.
     */
    private MaxNativeAdView createNativeAdView(int layoutId) {
        // Create a native ad view
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.adTitleTv)
                .setBodyTextViewId(R.id.adDescTv)
                .setAdvertiserTextViewId(R.id.adChoicesTv)
                .setIconImageViewId(R.id.adIconImg)
                .setMediaContentViewGroupId(R.id.adMediaView)
                .setOptionsContentViewGroupId(R.id.adChoicesContainer)
                .setCallToActionButtonId(R.id.adBtn)
                .build();
        // The native view is created from the binder with the application context, not an
        // activity.
        return new MaxNativeAdView(binder, getApplicationCtx());
    }

    @Override
    public boolean isValid(String adUnitId) {
        // Validity depends on the object cached for the unit. A missing entry, for example after
        // native expiry removes it, gives false.
        Object obj = mCachedAdMap.get(adUnitId);
        if (obj == null) {
            return false;
        } else {
            // For full-screen formats, MAX's isReady decides. A cached banner view or native MaxAd
            // counts as valid whenever it is present.
            if (obj instanceof MaxInterstitialAd) {
                return ((MaxInterstitialAd) obj).isReady();
            } else if (obj instanceof MaxRewardedAd) {
                return ((MaxRewardedAd) obj).isReady();
            } else if (obj instanceof MaxAppOpenAd) {
                return ((MaxAppOpenAd) obj).isReady();
            } else {
                return true;
            }
        }
    }

    @Override
    public String getPlatform() {
        // This platform name identifies the adapter to the rest of the SDK.
        return Platform.APPLOVINMAX.getName();
    }

    @Override
    public String getPlatformVersion() {
        // A fixed version string is returned instead of a value read from the SDK at runtime.
        return "13.0.1.62000";
    }
}
