package com.minovex.adsdk.ad.loader;

import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.AdGroup;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.PlacementAdUnit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A mediation's units (MAX): the mediation runs its own auction, so each unit loads by itself and
 * keeps one ad ready. A unit is loaded again at once after its ad is used, and after a failure
 * with a growing delay.
 */
public class MaxAdGroupLoader extends BaseAdGroupLoader {
    private final Set<String> mLoadingIds = new HashSet<>();
    private final Map<String, Integer> mFailures = new HashMap<>();

    public MaxAdGroupLoader(PlacementAdUnit placementAdUnit, AdGroup adGroup, BaseLoadStrategy loadStrategy) {
        super(placementAdUnit, adGroup, loadStrategy);
    }

    @Override
    public void load() {
        for (AdUnit adUnit : getAdUnits()) {
            loadAdUnit(adUnit);
        }
    }

    private void loadAdUnit(AdUnit adUnit) {
        if (mLoadingIds.contains(adUnit.getAdUnitId()) || isValid(adUnit)) {
            return;
        }
        mLoadingIds.add(adUnit.getAdUnitId());
        mLoadStrategy.loadAdUnit(adUnit);
    }

    @Override
    public void onLoadSuccess(String adUnitId) {
        mLoadingIds.remove(adUnitId);
        mFailures.remove(adUnitId);
    }

    @Override
    public void reload(String adUnitId, ReloadOpportunity reloadOpportunity) {
        AdUnit adUnit = findAdUnit(adUnitId);
        if (adUnit == null) {
            return;
        }
        if (reloadOpportunity != ReloadOpportunity.LOAD_ERROR) {
            loadAdUnit(adUnit);
            return;
        }
        mLoadingIds.remove(adUnitId);
        int failures = mFailures.merge(adUnitId, 1, Integer::sum);
        ThreadUtils.runOnUiThreadDelay(() -> {
            if (findAdUnit(adUnitId) != null) {
                loadAdUnit(adUnit);
            }
        }, getRetryDelay(failures));
    }
}
