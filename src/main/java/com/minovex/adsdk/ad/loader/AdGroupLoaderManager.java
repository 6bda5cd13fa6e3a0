/*
 * Keeps one group loader per ad group type for a placement, creating loaders on first load and
 * routing later load, bidding, show and reload events to the loader whose type matches the ad
 * unit. load walks the placement's groups and skips those not in the current config. For each
 * remaining group it either re-triggers an existing loader through loadByConfigUpdate or builds,
 * stores and starts a new one. Event callbacks look up the unit in DataRepository to find its
 * group type, and events for unknown units, or for types with no loader yet, are dropped.
 */
package com.minovex.adsdk.ad.loader;

import android.os.Bundle;

import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.core.AdGroup;
import com.minovex.adsdk.core.AdGroupType;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.PlacementAdUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad 分组加载类的管理类
 */
public class AdGroupLoaderManager implements IAdGroupLoader {

    /**
     * Keyed by group type, so each placement holds at most one loader per type; entries are added
     * only in load and never removed here.
     */
    private final Map<AdGroupType, BaseAdGroupLoader> mAdGroupLoaderMap = new HashMap<>();
    private final PlacementAdUnit mPlacementAdUnit;
    private final BaseLoadStrategy mLoadStrategy;

    public AdGroupLoaderManager(PlacementAdUnit placementAdUnit, BaseLoadStrategy loadStrategy) {
        mPlacementAdUnit = placementAdUnit;
        mLoadStrategy = loadStrategy;
    }

    @Override
    public void load() {
        for (Map.Entry<AdGroupType, AdGroup> entry : mPlacementAdUnit.getAdGroupMap().entrySet()) {
            AdGroupType adGroupType = entry.getKey();
            AdGroup adGroup = entry.getValue();
            // Groups that are not part of the current configuration are skipped, so they get
            // neither a new loader nor a config-update reload.
            if (mPlacementAdUnit.isNotCurrentConfigAdGroup(adGroup)) {
                continue;
            }
            BaseAdGroupLoader adGroupLoader = mAdGroupLoaderMap.get(adGroupType);
            // On a repeat call, reusing the stored loader keeps its state and lets it react to the
            // updated config, instead of starting a second loader for the same type.
            if (adGroupLoader != null) {
                adGroupLoader.loadByConfigUpdate();
                continue;
            }
            adGroupLoader = getAdGroupLoader(adGroup);
            mAdGroupLoaderMap.put(adGroupType, adGroupLoader);
            adGroupLoader.load();
        }
    }

    @Override
    public void onLoadSuccess(String adUnitId) {
        BaseAdGroupLoader adGroupLoader = getAdGroupLoader(adUnitId);
        if (adGroupLoader == null) {
            return;
        }
        adGroupLoader.onLoadSuccess(adUnitId);
    }

    @Override
    public void onLoadBiddingFail(String adUnitId) {
        BaseAdGroupLoader adGroupLoader = getAdGroupLoader(adUnitId);
        if (adGroupLoader == null) {
            return;
        }
        adGroupLoader.onLoadBiddingFail(adUnitId);
    }

    @Override
    public void onLoadBiddingSuccess(String adUnitId, Bundle extraMap) {
        BaseAdGroupLoader adGroupLoader = getAdGroupLoader(adUnitId);
        if (adGroupLoader == null) {
            return;
        }
        adGroupLoader.onLoadBiddingSuccess(adUnitId, extraMap);
    }

    @Override
    public void onAdShow(String adUnitId) {
        BaseAdGroupLoader adGroupLoader = getAdGroupLoader(adUnitId);
        if (adGroupLoader == null) {
            return;
        }
        adGroupLoader.onAdShow(adUnitId);
    }

    @Override
    public void reload(String adUnitId, ReloadOpportunity reloadOpportunity) {
        BaseAdGroupLoader adGroupLoader = getAdGroupLoader(adUnitId);
        if (adGroupLoader == null) {
            return;
        }
        adGroupLoader.reload(adUnitId, reloadOpportunity);
    }

    /**
     * 根据广告分组获取对应的广告分组 loader
     *
     * @param adGroup 广告分组
     * @return 广告分组 loader
     */
    private BaseAdGroupLoader getAdGroupLoader(AdGroup adGroup) {
        AdGroupType adGroupType = adGroup.getAdGroupType();
        switch (adGroupType) {
            case MAX:
                return new MaxAdGroupLoader(mPlacementAdUnit, adGroup, mLoadStrategy);
            case MSP:
                return new MspAdGroupLoader(mPlacementAdUnit, adGroup, mLoadStrategy);
            case WATERFALL:
                return new WaterfallAdGroupLoader(mPlacementAdUnit, adGroup, mLoadStrategy);
            case BIDDING:
                return new BiddingAdGroupLoader(mPlacementAdUnit, adGroup, mLoadStrategy);
            // Any type not listed falls back to waterfall loading, so the switch always returns a
            // loader.
            default:
                return new WaterfallAdGroupLoader(mPlacementAdUnit, adGroup, mLoadStrategy);
        }
    }

    /**
     * 根据广告单元ID获取对应的广告分组 loader
     *
     * @param adUnitId 广告单元ID
     * @return 广告分组 loader
     */
    private BaseAdGroupLoader getAdGroupLoader(String adUnitId) {
        // The unit's own group type, not the placement, selects the loader; a unit whose type
        // never got a loader in load yields null.
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        if (adUnit == null) {
            return null;
        }
        return mAdGroupLoaderMap.get(adUnit.getAdGroupType());
    }

}
