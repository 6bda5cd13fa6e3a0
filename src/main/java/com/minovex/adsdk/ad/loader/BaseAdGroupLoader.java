package com.minovex.adsdk.ad.loader;

import android.os.Bundle;

import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.core.AdGroup;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.config.AdPriceManager;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.List;

/**
 * Loads one group of a placement's units through the strategy. All calls come on the main thread.
 */
public abstract class BaseAdGroupLoader implements IAdGroupLoader {
    private static final long MAX_RETRY_DELAY_MILLIS = 64_000L;
    protected final PlacementAdUnit mPlacementAdUnit;
    protected final AdGroup mAdGroup;
    protected final BaseLoadStrategy mLoadStrategy;

    public BaseAdGroupLoader(PlacementAdUnit placementAdUnit, AdGroup adGroup, BaseLoadStrategy loadStrategy) {
        mPlacementAdUnit = placementAdUnit;
        mAdGroup = adGroup;
        mLoadStrategy = loadStrategy;
    }

    /**
     * The group's units changed with the config: load what is to be loaded now.
     */
    public void loadByConfigUpdate() {
        load();
    }

    @Override
    public void onLoadSuccess(String adUnitId) {
    }

    @Override
    public void onLoadBiddingFail(String adUnitId) {
    }

    @Override
    public void onLoadBiddingSuccess(String adUnitId, Bundle extraMap) {
    }

    @Override
    public void onAdShow(String adUnitId) {
    }

    /**
     * The group's current units, with the latest prices from the price server.
     */
    protected List<AdUnit> getAdUnits() {
        List<AdUnit> adUnits = mAdGroup.getAdUnits();
        AdPriceManager.get().updateAdEcpm(adUnits);
        return adUnits;
    }

    protected AdUnit findAdUnit(String adUnitId) {
        for (AdUnit adUnit : getAdUnits()) {
            if (adUnit.getAdUnitId().equals(adUnitId)) {
                return adUnit;
            }
        }
        return null;
    }

    protected static boolean isValid(AdUnit adUnit) {
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        return adapter != null && adapter.isValid(adUnit.getAdUnitId());
    }

    /**
     * 2 s after the first failure, doubling up to 64 s.
     */
    protected static long getRetryDelay(int failures) {
        return Math.min(1000L << Math.min(failures, 6), MAX_RETRY_DELAY_MILLIS);
    }
}
