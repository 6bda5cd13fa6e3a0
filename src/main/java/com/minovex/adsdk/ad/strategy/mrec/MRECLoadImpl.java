/*
 * Loads and shows MREC units through an adapter's banner calls. Loads reuse the banner request,
 * with its retry type and any APS slot, and shows place the unit in the given parent; bidding
 * requests get an immediate no-bid answer.
 */
package com.minovex.adsdk.ad.strategy.mrec;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.minovex.adsdk.ad.strategy.banner.BannerLoadImpl;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.StatsIdStore;

public class MRECLoadImpl extends MRECLoadApi {
    public MRECLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    public void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        // Unlike a banner, whose size comes from the placement's setting, the size here is always
        // HEIGHT_LARGE.
        adapter.loadBannerAd(BannerLoadImpl.createRequest(adUnit), BannerSize.HEIGHT_LARGE, this);
    }

    /**
     * MRECs are not bid for: the request gets no bid.
     */
    @Override
    public void doAdapterBiddingRequest(Adapter adapter, AdUnit adUnit) {
        onLoadBiddingFail(adUnit.getAdUnitId(), StatsIdStore.get().getRequestId(adUnit.getAdUnitId()), AdError.NoFill);
    }

    @Override
    protected AdUnit innerShow(@NonNull ViewGroup parent, @NonNull Adapter adapter, @NonNull AdUnit adUnit) {
        adapter.showBannerAd(adUnit.getAdUnitId(), parent, this);
        return adUnit;
    }
}
