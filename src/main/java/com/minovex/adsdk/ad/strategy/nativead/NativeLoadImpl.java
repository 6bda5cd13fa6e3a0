package com.minovex.adsdk.ad.strategy.nativead;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.StatsIdStore;

public class NativeLoadImpl extends NativeLoadApi {
    /**
     * The adapter's default layout for the device.
     */
    private static final int DEFAULT_LAYOUT_ID = -100;

    public NativeLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    public void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        RequestAd requestAd = new RequestAd(adUnit.getAdUnitId(),
                StatsIdStore.get().getRequestId(adUnit.getAdUnitId()), adUnit.getAdType());
        requestAd.putExtra("retryType", adUnit.getRetryType());
        adapter.loadNativeAd(requestAd, this);
    }

    /**
     * Native ads are not bid for: the request gets no bid.
     */
    @Override
    public void doAdapterBiddingRequest(Adapter adapter, AdUnit adUnit) {
        onLoadBiddingFail(adUnit.getAdUnitId(), StatsIdStore.get().getRequestId(adUnit.getAdUnitId()), AdError.NoFill);
    }

    /**
     * In the layout the game set for the placement and network, else the default one.
     */
    @Override
    protected AdUnit innerShow(@NonNull ViewGroup parent, @NonNull Adapter adapter, @NonNull AdUnit adUnit) {
        int layoutId = DataRepository.get().getLayoutResId(getPlacementId(), adUnit.getPlatform());
        adapter.showNativeAd(adUnit.getAdUnitId(), parent, layoutId == 0 ? DEFAULT_LAYOUT_ID : layoutId, this);
        return adUnit;
    }
}
