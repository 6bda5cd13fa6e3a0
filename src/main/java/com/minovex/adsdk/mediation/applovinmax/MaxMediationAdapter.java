/*
 * Base of the MAX adapter, keeping four maps keyed by ad unit id. Subclasses make the MAX calls in
 * the do... methods and report MAX's callbacks through notify.... A load records the request id
 * and strategy (prepare) and stores the loader the subclass returns. notifyLoadSuccess then caches
 * the ad. A show removes the cached ad (take) and passes it to the matching do... show, or reports
 * a show error when none is cached or it has the wrong type. Each bidding request answers with a
 * NoFill bid failure, and bidding loads and shows take the plain path. The maps are plain
 * HashMaps, so all calls have to come on one thread.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.sdk.AppLovinSdk;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdLifecycleManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The MAX adapter's base: keeps per ad unit the MAX object that loads it, the loaded ad, the
 * request id and the strategy to report to; hands loads and shows to the do... methods and the
 * MAX callbacks, through notify..., back to the strategy. Shows go to the last activity of the
 * game in front (the home activity). MAX does not bid for itself: a bidding unit loads and shows
 * as any other, and a bid request gets no bid. Runs on the main thread.
 */
public abstract class MaxMediationAdapter implements Adapter {
    /**
     * Loaders by unit, replaced on each load and not removed by a show. Native shows read their
     * loader from here; loadBannerAd stores nothing here.
     */
    protected final Map<String, Object> mMaxAdLoaderMap = new HashMap<>();
    /**
     * Filled only by notifyLoadSuccess and emptied by take, so a second show of the same unit
     * finds nothing.
     */
    protected final Map<String, Object> mCachedAdMap = new HashMap<>();
    /**
     * The last request id that prepare saw for each unit; notifyShowError(adUnitId, error) reads
     * it.
     */
    private final Map<String, String> mRequestIdMap = new HashMap<>();
    /**
     * One strategy per unit, replaced by each load and show. Callbacks from an earlier request of
     * the same unit then reach the newest strategy.
     */
    private final Map<String, BaseLoadStrategy> mListenerMap = new HashMap<>();
    private Application mApplication;
    /**
     * Weak, so a finished activity is never kept; null until an activity that qualifies is seen.
     */
    private WeakReference<Activity> mHomeActivity = new WeakReference<>(null);

    public abstract void initSdk(Application application, String appKey, Map<String, Object> extras, IInitListener initListener);

    /**
     * The class names of the networks' own ad activities, which are never the home activity.
     */
    public abstract HashSet<String> getAdShowActivitySet();

    public abstract MaxRewardedAd doLoadRewardedVideoAd(String adUnitId, Map<String, Object> extras);

    public abstract MaxInterstitialAd doLoadInterstitialAd(String adUnitId, Map<String, Object> extras);

    public abstract MaxAppOpenAd doLoadAppOpenAd(String adUnitId, Map<String, Object> extras);

    public abstract void doLoadBannerAd(String adUnitId, String adRequestId, BannerSize size, Map<String, Object> extras);

    public abstract MaxNativeAdLoader doLoadNativeAd(String adUnitId, String adRequestId, Map<String, Object> extras);

    public abstract void doShowRewardedVideoAd(String adUnitId, MaxRewardedAd rewardedAd);

    public abstract void doShowInterstitialAd(String adUnitId, MaxInterstitialAd interstitialAd);

    public abstract void doShowAppOpenAd(String adUnitId, MaxAppOpenAd appOpenAd);

    public abstract void doShowBannerAd(String adUnitId, MaxAdView bannerAdView, ViewGroup container);

    public abstract void doShowNativeAd(String adUnitId, MaxNativeAdLoader nativeAdLoader, MaxAd ad,
                                        ViewGroup container, int layoutId);

    @Override
    public void init(Application application, String appId, Map<String, Object> extras, IInitListener listener) {
        mApplication = application;
        // Seeds the home activity with the one in front at init, because the listener below sees
        // only later resumes; a null current activity leaves it empty.
        setHomeActivity(AdLifecycleManager.get().getCurrentActivity());
        // Each init call adds another listener. From then on, each resumed activity that is not an
        // ad activity becomes the home activity.
        AppStatus.getInstance().addAppStatusListener(new AdLifecycleManager.SimpleActivityStatusListener() {
            @Override
            public void onActivityResumed(Activity activity) {
                setHomeActivity(activity);
            }
        });
        initSdk(application, appId, extras, listener);
    }

    private void setHomeActivity(Activity activity) {
        // A null activity or a network's ad activity leaves the previous home activity in place,
        // so an ad's own screen never hosts the next show.
        if (activity != null && !getAdShowActivitySet().contains(activity.getClass().getName())) {
            mHomeActivity = new WeakReference<>(activity);
        }
    }

    protected Activity getHomeActivity() {
        return mHomeActivity.get();
    }

    protected Context getApplicationCtx() {
        return mApplication;
    }

    protected String getAdRequestId(String adUnitId) {
        return mRequestIdMap.get(adUnitId);
    }

    @Override
    public void muteAd(boolean mute) {
        // Before init there is no application, so the mute setting is dropped rather than kept for
        // later.
        if (mApplication != null) {
            AppLovinSdk.getInstance(mApplication).getSettings().setMuted(mute);
        }
    }

    /**
     * Must run before the subclass load starts, so that callbacks fired during the load find the
     * strategy and the request id.
     */
    private String prepare(RequestAd requestAd, BaseLoadStrategy listener) {
        mRequestIdMap.put(requestAd.getUnitId(), requestAd.getRequestId());
        mListenerMap.put(requestAd.getUnitId(), listener);
        return requestAd.getUnitId();
    }

    private static RequestAd toRequest(String adUnitId, AdType adType) {
        // Bidding loads carry no RequestAd, so the request id is the one StatsIdStore holds for
        // the unit, or its void value when it has none.
        return new RequestAd(adUnitId, StatsIdStore.get().getRequestId(adUnitId), adType);
    }

    /**
     * The loaded ad to show, which leaves the cache.
     */
    private Object take(String adUnitId, BaseLoadStrategy listener) {
        mListenerMap.put(adUnitId, listener);
        // The ad is removed before its type is checked, so an entry of the wrong type is dropped
        // as well.
        return mCachedAdMap.remove(adUnitId);
    }

    private void noBid(RequestAd requestAd, BaseLoadStrategy listener) {
        prepare(requestAd, listener);
        // The error is NoFill with "max does not bid", so the strategy sees MAX as making no bid.
        ThreadUtils.runOnUiThread(() -> listener.onLoadBiddingFail(requestAd.getUnitId(), requestAd.getRequestId(),
                AdError.NoFill.createExtraMsgError("max does not bid")));
    }

    private void noAd(String adUnitId) {
        // Uses the unit's last request id, which is null if the unit was never loaded, and an
        // empty Bundle.
        notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("no loaded ad"));
    }

    @Override
    public void loadInterstitialAd(RequestAd requestAd, BaseLoadStrategy listener) {
        String adUnitId = prepare(requestAd, listener);
        mMaxAdLoaderMap.put(adUnitId, doLoadInterstitialAd(adUnitId, requestAd.getExtras()));
    }

    @Override
    public void loadInterBiddingAd(String adUnitId, BaseLoadStrategy listener) {
        // A bidding load is a plain load with a request built from the unit id.
        loadInterstitialAd(toRequest(adUnitId, AdType.INTERSTITIAL), listener);
    }

    @Override
    public void loadInterBiddingRequest(RequestAd requestAd, BaseLoadStrategy listener) {
        noBid(requestAd, listener);
    }

    @Override
    public void showInterstitialAd(String adUnitId, BaseLoadStrategy listener) {
        Object ad = take(adUnitId, listener);
        // instanceof is false for null as well, so a unit with no cached ad goes to noAd.
        if (ad instanceof MaxInterstitialAd) {
            doShowInterstitialAd(adUnitId, (MaxInterstitialAd) ad);
        } else {
            noAd(adUnitId);
        }
    }

    @Override
    public void showInterstitialBiddingAd(String adUnitId, BaseLoadStrategy listener) {
        showInterstitialAd(adUnitId, listener);
    }

    @Override
    public void loadAppOpenAd(RequestAd requestAd, BaseLoadStrategy listener) {
        String adUnitId = prepare(requestAd, listener);
        mMaxAdLoaderMap.put(adUnitId, doLoadAppOpenAd(adUnitId, requestAd.getExtras()));
    }

    @Override
    public void loadAppOpenBiddingAd(String adUnitId, BaseLoadStrategy listener) {
        loadAppOpenAd(toRequest(adUnitId, AdType.APPOPEN), listener);
    }

    @Override
    public void loadAppOpenBiddingRequest(RequestAd requestAd, BaseLoadStrategy listener) {
        noBid(requestAd, listener);
    }

    @Override
    public void showAppOpenAd(String adUnitId, BaseLoadStrategy listener) {
        Object ad = take(adUnitId, listener);
        if (ad instanceof MaxAppOpenAd) {
            doShowAppOpenAd(adUnitId, (MaxAppOpenAd) ad);
        } else {
            noAd(adUnitId);
        }
    }

    @Override
    public void showAppOpenBiddingAd(String adUnitId, BaseLoadStrategy listener) {
        showAppOpenAd(adUnitId, listener);
    }

    @Override
    public void loadRewardedVideoAd(RequestAd requestAd, BaseLoadStrategy listener) {
        String adUnitId = prepare(requestAd, listener);
        mMaxAdLoaderMap.put(adUnitId, doLoadRewardedVideoAd(adUnitId, requestAd.getExtras()));
    }

    @Override
    public void loadRewardBiddingAd(String adUnitId, BaseLoadStrategy listener) {
        loadRewardedVideoAd(toRequest(adUnitId, AdType.REWARDED), listener);
    }

    @Override
    public void loadRewardBiddingRequest(RequestAd requestAd, BaseLoadStrategy listener) {
        noBid(requestAd, listener);
    }

    @Override
    public void showRewardedVideoAd(String adUnitId, BaseLoadStrategy listener) {
        Object ad = take(adUnitId, listener);
        if (ad instanceof MaxRewardedAd) {
            doShowRewardedVideoAd(adUnitId, (MaxRewardedAd) ad);
        } else {
            noAd(adUnitId);
        }
    }

    @Override
    public void showRewardedVideoBiddingAd(String adUnitId, BaseLoadStrategy listener) {
        showRewardedVideoAd(adUnitId, listener);
    }

    @Override
    public void loadBannerAd(RequestAd requestAd, BannerSize size, BaseLoadStrategy listener) {
        String adUnitId = prepare(requestAd, listener);
        // The subclass gets the request id directly and nothing is put in mMaxAdLoaderMap, so the
        // ad view can only reach the cache through notifyLoadSuccess.
        doLoadBannerAd(adUnitId, requestAd.getRequestId(), size, requestAd.getExtras());
    }

    @Override
    public void showBannerAd(String adUnitId, ViewGroup container, BaseLoadStrategy listener) {
        Object ad = take(adUnitId, listener);
        if (ad instanceof MaxAdView) {
            doShowBannerAd(adUnitId, (MaxAdView) ad, container);
        } else {
            noAd(adUnitId);
        }
    }

    @Override
    public void loadNativeAd(RequestAd requestAd, BaseLoadStrategy listener) {
        String adUnitId = prepare(requestAd, listener);
        mMaxAdLoaderMap.put(adUnitId, doLoadNativeAd(adUnitId, requestAd.getRequestId(), requestAd.getExtras()));
    }

    @Override
    public void showNativeAd(String adUnitId, ViewGroup container, int layoutId, BaseLoadStrategy listener) {
        Object ad = take(adUnitId, listener);
        // take does not remove the loader, so the native ad is rendered with the loader from the
        // unit's last load; both it and a cached MaxAd must be present.
        Object loader = mMaxAdLoaderMap.get(adUnitId);
        if (ad instanceof MaxAd && loader instanceof MaxNativeAdLoader) {
            doShowNativeAd(adUnitId, (MaxNativeAdLoader) loader, (MaxAd) ad, container, layoutId);
        } else {
            noAd(adUnitId);
        }
    }

    private void notify(String adUnitId, Consumer<BaseLoadStrategy> call) {
        // An event for a unit with no recorded strategy is dropped.
        BaseLoadStrategy listener = mListenerMap.get(adUnitId);
        if (listener != null) {
            call.accept(listener);
        }
    }

    protected void notifyNetworkRequest(String adUnitId, String requestId) {
        notify(adUnitId, listener -> listener.onNetworkRequest(adUnitId, requestId));
    }

    protected void notifyLoadSuccess(String adUnitId, String requestId, Object ad, Bundle bundle) {
        // Cached before the strategy is told, so a strategy that shows from inside onLoadSuccess
        // finds the ad; an earlier ad of the unit that was never shown is replaced.
        mCachedAdMap.put(adUnitId, ad);
        notify(adUnitId, listener -> listener.onLoadSuccess(adUnitId, requestId, bundle));
    }

    protected void notifyLoadError(String adUnitId, String requestId, AdError error) {
        notify(adUnitId, listener -> listener.onLoadError(adUnitId, requestId, error));
    }

    /**
     * isShowCallback: MAX's own report that the ad is on screen, rather than the show call.
     */
    protected void notifyCallAdShow(String adUnitId, String requestId, boolean isShowCallback) {
        notify(adUnitId, listener -> listener.onAdShow(adUnitId, requestId, isShowCallback));
    }

    protected void notifyADAction(int action, String adUnitId, String requestId, Bundle bundle) {
        notify(adUnitId, listener -> listener.onADAction(action, adUnitId, requestId, bundle));
    }

    protected void notifyAdClick(String adUnitId, String requestId, Bundle bundle) {
        notify(adUnitId, listener -> listener.onADClick(adUnitId, requestId, bundle));
    }

    protected void notifyAdClose(String adUnitId, String requestId, Bundle bundle) {
        notify(adUnitId, listener -> listener.onADClose(adUnitId, requestId, bundle));
    }

    protected void notifyRewardedVideoCompleted(String adUnitId, String requestId, Bundle bundle) {
        notify(adUnitId, listener -> listener.onRewardedVideoCompleted(adUnitId, requestId, bundle));
    }

    protected void notifyShowError(String adUnitId, String requestId, AdError error, Bundle bundle) {
        notify(adUnitId, listener -> listener.onShowError(adUnitId, requestId, error, bundle));
    }

    protected void notifyShowError(String adUnitId, AdError error) {
        // Fills in the unit's last request id and an empty Bundle, for failures found before MAX
        // gives any callback.
        notifyShowError(adUnitId, getAdRequestId(adUnitId), error, new Bundle());
    }
}
