package com.minovex.adsdk.ad.strategy.banner;

import android.view.ViewGroup;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;

public class BannerLoadImpl extends BannerLoadApi {
    public BannerLoadImpl(String placementId) {
        super(placementId);
    }

    /**
     * In the size the game set for the placement (HEIGHT_LARGE gives an MREC).
     */
    @Override
    public void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        adapter.loadBannerAd(createRequest(adUnit), DataRepository.get().getBannerSize(getPlacementId()), this);
    }

    /**
     * A banner or MREC unit's load request, with its retry type and attached APS slot.
     */
    public static RequestAd createRequest(AdUnit adUnit) {
        RequestAd requestAd = new RequestAd(adUnit.getAdUnitId(),
                StatsIdStore.get().getRequestId(adUnit.getAdUnitId()), adUnit.getAdType());
        requestAd.putExtra("retryType", adUnit.getRetryType());
        RequestAttachNetworkInfo networkInfo = adUnit.getRequestAttachNetWorkInfo(Platform.APS);
        if (networkInfo != null) {
            requestAd.putExtra("apsBannerId", networkInfo.getAdUnitId());
        }
        return requestAd;
    }

    /**
     * Banners are not bid for: the request gets no bid.
     */
    @Override
    public void doAdapterBiddingRequest(Adapter adapter, AdUnit adUnit) {
        onLoadBiddingFail(adUnit.getAdUnitId(), StatsIdStore.get().getRequestId(adUnit.getAdUnitId()), AdError.NoFill);
    }

    @Override
    protected AdUnit innerShow(ViewGroup container, Adapter adapter, AdUnit adUnit) {
        adapter.showBannerAd(adUnit.getAdUnitId(), container, this);
        return adUnit;
    }
}
