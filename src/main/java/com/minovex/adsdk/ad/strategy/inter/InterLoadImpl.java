/*
 * Builds interstitial and app-open requests and sends them to the platform adapter. Each request
 * carries the unit id, the current request id from StatsIdStore, the ad type and a retryType
 * extra. Each entry point first branches on app open versus interstitial, and load and show then
 * branch on remote bidding versus regular calls. Only interstitial requests get the APS unit id as
 * the apsInterId extra.
 */
package com.minovex.adsdk.ad.strategy.inter;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.utils.BiddingUtils;

public class InterLoadImpl extends InterLoadApi {
    public InterLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    public void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        AdType adType = adUnit.getAdType();
        String adUnitId = adUnit.getAdUnitId();
        String requestId = StatsIdStore.get().getRequestId(adUnitId);
        RequestAd requestAd = new RequestAd(adUnitId, requestId, adType);
        requestAd.putExtra("retryType", adUnit.getRetryType());
        if (adUnit.getAdType() == AdType.APPOPEN) {
            if (BiddingUtils.isRemoteBiddingNetwork(adUnit)) {
                adapter.loadAppOpenBiddingAd(requestAd.getUnitId(), this);
            } else {
                adapter.loadAppOpenAd(requestAd, this);
            }
            return;
        }
        RequestAttachNetworkInfo networkInfo = adUnit.getRequestAttachNetWorkInfo(Platform.APS);
        if (networkInfo != null){
            requestAd.putExtra("apsInterId", networkInfo.getAdUnitId());
        }
        if (BiddingUtils.isRemoteBiddingNetwork(adUnit)) {
            adapter.loadInterBiddingAd(adUnit.getAdUnitId(), this);
        } else {
            adapter.loadInterstitialAd(requestAd, this);
        }
    }

    @Override
    public void doAdapterBiddingRequest(Adapter adapter, AdUnit adUnit) {
        AdType adType = adUnit.getAdType();
        String adUnitId = adUnit.getAdUnitId();
        String requestId = StatsIdStore.get().getRequestId(adUnitId);
        RequestAd requestAd = new RequestAd(adUnitId, requestId, adType);
        requestAd.putExtra("retryType", adUnit.getRetryType());
        if (adUnit.getAdType() == AdType.APPOPEN) {
            adapter.loadAppOpenBiddingRequest(requestAd, this);
            return;
        }
        RequestAttachNetworkInfo networkInfo = adUnit.getRequestAttachNetWorkInfo(Platform.APS);
        if (networkInfo != null){
            requestAd.putExtra("apsInterId", networkInfo.getAdUnitId());
        }
        adapter.loadInterBiddingRequest(requestAd, this);
    }

    @Override
    protected AdUnit innerShow(Adapter adapter, AdUnit adUnit) {
        if (adUnit.getAdType() == AdType.APPOPEN) {
            if (BiddingUtils.isRemoteBiddingNetwork(adUnit.getAdUnitId())) {
                adapter.showAppOpenBiddingAd(adUnit.getAdUnitId(), this);
            } else {
                adapter.showAppOpenAd(adUnit.getAdUnitId(), this);
            }

        } else {
            if (BiddingUtils.isRemoteBiddingNetwork(adUnit.getAdUnitId())) {
                adapter.showInterstitialBiddingAd(adUnit.getAdUnitId(), this);
            } else {
                adapter.showInterstitialAd(adUnit.getAdUnitId(), this);
            }
        }
        return adUnit;
    }
}
