/*
 * Runs one pass at a time, ordered by eCPM when the pass starts. mIndex holds the position of the
 * unit now loading, or -1 when no pass is running.
 */
package com.minovex.adsdk.ad.loader;

import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.AdGroup;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.PlacementAdUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Networks' own units: one at a time from the highest eCPM down, until one fills. When all fail,
 * the pass starts again after a growing delay; when an ad is used, at once.
 */
public class WaterfallAdGroupLoader extends BaseAdGroupLoader {
    private List<AdUnit> mPass = new ArrayList<>();
    private int mIndex = -1;
    private int mFailures;

    public WaterfallAdGroupLoader(PlacementAdUnit placementAdUnit, AdGroup adGroup, BaseLoadStrategy loadStrategy) {
        super(placementAdUnit, adGroup, loadStrategy);
    }

    @Override
    public void load() {
        // While a pass is running, new load calls are ignored.
        if (mIndex >= 0) {
            return;
        }
        mPass = new ArrayList<>(getAdUnits());
        mPass.sort((a, b) -> Double.compare(b.getEcpm(), a.getEcpm()));
        loadAt(0);
    }

    private void loadAt(int index) {
        // Before moving on, the pass ends if any higher unit already holds a ready ad.
        for (int i = 0; i < index && i < mPass.size(); i++) {
            if (isValid(mPass.get(i))) {
                mIndex = -1;
                return;
            }
        }
        // Past the last unit, the pass restarts after the backoff delay, for example 4 s after the
        // second failed pass.
        if (index >= mPass.size()) {
            mIndex = -1;
            mFailures++;
            ThreadUtils.runOnUiThreadDelay(this::load, getRetryDelay(mFailures));
            return;
        }
        mIndex = index;
        AdUnit adUnit = mPass.get(index);
        // A unit that is already ready ends the pass without a new load.
        if (isValid(adUnit)) {
            mIndex = -1;
            return;
        }
        mLoadStrategy.loadAdUnit(adUnit);
    }

    @Override
    public void onLoadSuccess(String adUnitId) {
        mIndex = -1;
        mFailures = 0;
    }

    @Override
    public void reload(String adUnitId, ReloadOpportunity reloadOpportunity) {
        if (reloadOpportunity != ReloadOpportunity.LOAD_ERROR) {
            load();
        } else if (mIndex >= 0 && mPass.get(mIndex).getAdUnitId().equals(adUnitId)) {
            loadAt(mIndex + 1);
        }
    }
}
