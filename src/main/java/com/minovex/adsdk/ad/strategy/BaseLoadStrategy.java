/*
 * One placement's strategy. Subclasses make the adapter calls for loading and bidding, and do the
 * show. The base class times each request and passes the adapter's reports on to stats, revenue,
 * AlgorithmManager, the loader manager and the game's listener. The loader manager is built on the
 * first load; until then, reloads and loader callbacks are dropped.
 */
package com.minovex.adsdk.ad.strategy;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.minovex.adsdk.ad.loader.AdGroupLoaderManager;
import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.algorithm.AlgorithmManager;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.impression.AdRevenueManager;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.HashMap;
import java.util.Map;

/**
 * One placement's ads: loads its units through the group loaders, picks the ready one to show,
 * and hears the adapter's reports, which it turns into stats, revenue, algorithm records, reloads
 * and the game's callbacks. Everything runs on the main thread.
 */
public abstract class BaseLoadStrategy extends AdLifecycleManager.SimpleActivityStatusListener {
    private static final String TAG = "ADSDK_BaseLoadStrategy";
    /**
     * The action an adapter reports for an impression's revenue.
     */
    public static final int ACTION_REVENUE_PAID = 1;

    private final String mPlacementId;
    /**
     * Start times of the latest request per unit id, used as durations in the fill, fill-error,
     * bid-response and bid-error events.
     */
    private final Map<String, Long> mLoadStartMap = new HashMap<>();
    /**
     * Null until the game's first load.
     */
    private AdGroupLoaderManager mAdGroupLoaderManager;
    protected IADListener mAdListener;

    public BaseLoadStrategy(String placementId) {
        mPlacementId = placementId;
        // Registered with AppStatus at construction, so it hears app status changes from then on.
        AppStatus.getInstance().addAppStatusListener(this);
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public PlacementAdUnit getPlacementAdUnit() {
        // Looked up on each call and not cached here.
        return DataRepository.get().getPlacementAdUnit(mPlacementId);
    }

    public void setAdListener(IADListener adListener) {
        mAdListener = adListener;
    }

    public void load() {
        if (mAdGroupLoaderManager == null) {
            // Built from the placement as it stands at the first load.
            mAdGroupLoaderManager = new AdGroupLoaderManager(getPlacementAdUnit(), this);
        }
        mAdGroupLoaderManager.load();
    }

    /**
     * After a config update: loads what the new config holds, if the game has loaded before.
     */
    public void loadByUpdateConfig() {
        // No manager means the game has never loaded; the update then does nothing.
        if (mAdGroupLoaderManager != null) {
            mAdGroupLoaderManager.load();
        }
    }

    /**
     * Loads one unit with a new request id; the group loaders call it.
     */
    public void loadAdUnit(AdUnit adUnit) {
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        // With no adapter for the platform, nothing is loaded, no request id is made, and no
        // callback reaches the loaders.
        if (adapter == null) {
            return;
        }
        // Each attempt gets a new request id, made before the adapter is called.
        StatsIdStore.get().createRequestId(adUnit.getAdUnitId());
        mLoadStartMap.put(adUnit.getAdUnitId(), SystemClock.elapsedRealtime());
        doAdapterLoad(adapter, adUnit);
    }

    /**
     * Asks a bidding unit's network for its price.
     */
    public void biddingRequest(AdUnit adUnit) {
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        if (adapter == null) {
            return;
        }
        String requestId = StatsIdStore.get().createRequestId(adUnit.getAdUnitId());
        mLoadStartMap.put(adUnit.getAdUnitId(), SystemClock.elapsedRealtime());
        Stats.statsAdBidRequest(adUnit.getAdUnitId(), requestId);
        doAdapterBiddingRequest(adapter, adUnit);
    }

    public abstract void doAdapterLoad(Adapter adapter, AdUnit adUnit);

    public abstract void doAdapterBiddingRequest(Adapter adapter, AdUnit adUnit);

    /**
     * Full-screen formats show this way; the unit shown, or null.
     */
    public AdUnit show() {
        // Default for formats that have no full-screen show; subclasses override it.
        return null;
    }

    /**
     * Formats shown in a container of the game's show this way; the unit shown, or null.
     */
    public AdUnit show(ViewGroup container) {
        return null;
    }

    /**
     * The ready unit with the highest eCPM, or null.
     */
    public AdUnit getValidAdUnit() {
        PlacementAdUnit placementAdUnit = getPlacementAdUnit();
        if (placementAdUnit == null) {
            return null;
        }
        AdUnit best = null;
        for (AdUnit adUnit : placementAdUnit.getAdUnits()) {
            Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
            // Comparison is strictly greater, so with equal eCPMs the first in list order wins.
            // Example: ready units at 1.0, 2.0 and 2.0 give the first 2.0.
            if (adapter != null && adapter.isValid(adUnit.getAdUnitId())
                    && (best == null || adUnit.getEcpm() > best.getEcpm())) {
                best = adUnit;
            }
        }
        return best;
    }

    /**
     * The unit to show now: the ready one, unless the algorithm's shield holds this show back.
     */
    protected AdUnit getValidShowAdUnit() {
        AdUnit adUnit = getValidAdUnit();
        // Null even though an ad is ready. isReady uses getValidAdUnit and so still reports ready.
        if (adUnit != null && !AlgorithmManager.get().isPermitShow(adUnit.getAdUnitId())) {
            LogUtil.i(TAG, "show not permitted now: " + mPlacementId);
            return null;
        }
        return adUnit;
    }

    protected void reLoad(String adUnitId, ReloadOpportunity reloadOpportunity) {
        if (mAdGroupLoaderManager != null) {
            mAdGroupLoaderManager.reload(adUnitId, reloadOpportunity);
        }
    }

    private long getDuration(String adUnitId) {
        Long start = mLoadStartMap.get(adUnitId);
        // With no recorded start, the duration is 0.
        return start == null ? 0 : SystemClock.elapsedRealtime() - start;
    }

    public void onNetworkRequest(String adUnitId, String requestId) {
        Stats.statsNetworkRequest(adUnitId, requestId);
    }

    public void onLoadSuccess(String adUnitId, String requestId, Bundle bundle) {
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        if (adUnit != null) {
            // The fill data is stored on the unit before the revenue manager sees it.
            adUnit.updateFillAdData(bundle);
            AdRevenueManager.get().onAdFill(adUnit);
        }
        Stats.statsADFill(adUnitId, requestId, getDuration(adUnitId), bundle);
        // Order: stats, the algorithm's fill record, the loaders, and then the game's callback.
        AlgorithmManager.get().addFilled(adUnitId);
        if (mAdGroupLoaderManager != null) {
            mAdGroupLoaderManager.onLoadSuccess(adUnitId);
        }
        if (mAdListener != null) {
            mAdListener.onAdLoaded(adUnitId);
        }
    }

    public void onLoadError(String adUnitId, String requestId, AdError error) {
        // Only the error event is sent; this method does not tell the loaders.
        Stats.statsADFillError(adUnitId, requestId, error, getDuration(adUnitId));
    }

    public void onLoadBiddingSuccess(String adUnitId, String requestId, Bundle bundle) {
        Stats.statsAdBidResponse(adUnitId, requestId, getDuration(adUnitId), bundle);
        if (mAdGroupLoaderManager != null) {
            mAdGroupLoaderManager.onLoadBiddingSuccess(adUnitId, bundle);
        }
    }

    public void onLoadBiddingFail(String adUnitId, String requestId, AdError error) {
        Stats.statsAdBidError(adUnitId, requestId, getDuration(adUnitId), error);
        if (mAdGroupLoaderManager != null) {
            mAdGroupLoaderManager.onLoadBiddingFail(adUnitId);
        }
    }

    /**
     * isShowCallback: the network's own report that the ad is on screen, after the show call.
     */
    public void onAdShow(String adUnitId, String requestId, boolean isShowCallback) {
        // The network's own show report only sends its event; the rest of the show bookkeeping
        // runs once, for the show call.
        if (isShowCallback) {
            Stats.statsADShowCallBackReceived(adUnitId, requestId, new Bundle());
            return;
        }
        // Wall-clock time, unlike the elapsed-realtime load durations.
        StatsIdStore.get().setShowTimestamp(adUnitId, System.currentTimeMillis());
        Stats.statsADShow(adUnitId, requestId);
        AlgorithmManager.get().addShownAndUpdateCfg(adUnitId);
        if (mAdGroupLoaderManager != null) {
            mAdGroupLoaderManager.onAdShow(adUnitId);
        }
        if (mAdListener != null) {
            mAdListener.onAdShow(adUnitId);
        }
    }

    public void onADAction(int action, String adUnitId, String requestId, Bundle bundle) {
        // Every other action is ignored.
        if (action != ACTION_REVENUE_PAID) {
            return;
        }
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        if (adUnit != null) {
            adUnit.updateFillAdData(bundle);
            // Revenue is booked from the unit after its data is updated with the paid impression.
            AdRevenueManager.get().onAdImpression(adUnit);
        }
        Stats.statsMediationCallbackReceived(adUnitId, requestId, bundle);
    }

    public void onADClick(String adUnitId, String requestId, Bundle bundle) {
        Stats.statsADClick(adUnitId, requestId, bundle);
        AlgorithmManager.get().updateClickInfo(adUnitId);
        if (mAdListener != null) {
            mAdListener.onAdClick(adUnitId);
        }
    }

    public void onADClose(String adUnitId, String requestId, Bundle bundle) {
        // A close is only reported here; this method starts no reload.
        Stats.statsADClose(adUnitId, requestId, bundle);
        if (mAdListener != null) {
            mAdListener.onAdClose(adUnitId);
        }
    }

    public void onShowError(String adUnitId, String requestId, AdError error, Bundle bundle) {
        Stats.statsADShowError(adUnitId, requestId, bundle);
        onShowError(adUnitId, error);
    }

    /**
     * Used directly by subclasses when a show fails before reaching the adapter.
     */
    public void onShowError(String adUnitId, AdError error) {
        if (mAdListener != null) {
            mAdListener.onAdShowFail(adUnitId, error);
        }
    }

    public void onRewardedVideoCompleted(String adUnitId, String requestId, Bundle bundle) {
        Stats.statsADRewardCallbackReceived(adUnitId, requestId, bundle);
    }

    /**
     * Default no-ops for formats without their own destroy, pause or resume.
     */
    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
