/*
 * Base for full-screen ads: it shows a cached unit through a subclass hook and requests a new load
 * after the ad closes, fails to load or fails to show.
 */
package com.minovex.adsdk.ad.strategy.inter;

import android.os.Bundle;

import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.repository.AdapterRepository;

public abstract class InterLoadApi extends BaseLoadStrategy {
    private static final String TAG = "ADSDK_InterLoadApi";

    public InterLoadApi(String placementId) {
        super(placementId);
    }

    /**
     * Subclasses pass the ad unit to the adapter's show call; a throwable is turned into a show
     * error.
     */
    protected abstract AdUnit innerShow(Adapter adapter, AdUnit adUnit);

    @Override
    public AdUnit show() {
        AdUnit adUnit = getValidShowAdUnit();
        if (adUnit == null) {
            return null;
        }

        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        try {
            return innerShow(adapter, adUnit);
        } catch (Throwable e) {
            e.printStackTrace();
            // onShowError in this class also queues a SHOW_ERROR reload, so a failed show leads to
            // a new load.
            onShowError(adUnit.getAdUnitId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
        }

        return null;
    }

    @Override
    public void onADClose(String adUnitId, String requestId, Bundle bundle) {
        super.onADClose(adUnitId, requestId, bundle);
        reLoad(adUnitId, ReloadOpportunity.AD_CLOSE);
    }

    @Override
    public void onLoadError(String adUnitId, String requestId, AdError error) {
        super.onLoadError(adUnitId, requestId, error);
        reLoad(adUnitId, ReloadOpportunity.LOAD_ERROR);
    }

    @Override
    public void onShowError(String adUnitId, AdError error) {
        super.onShowError(adUnitId, error);
        reLoad(adUnitId, ReloadOpportunity.SHOW_ERROR);
    }
}
