/*
 * Bridges the rewarded strategy to platform adapters, passing itself as the callback for every
 * load, bidding and show call. Loads build a RequestAd from the unit id and the request id held in
 * StatsIdStore. BiddingUtils.isRemoteBiddingNetwork picks between the bidding and regular adapter
 * calls for both loading and showing.
 */
package com.minovex.adsdk.ad.strategy.reward;

import androidx.annotation.NonNull;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.utils.BiddingUtils;

public class RewardLoadImpl extends RewardLoadApi {

    public RewardLoadImpl(String placementId) {
        super(placementId);
    }



    @Override
    public void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        String adUnitId = adUnit.getAdUnitId();
        String requestId = StatsIdStore.get().getRequestId(adUnitId);
        RequestAd requestAd = new RequestAd(adUnitId, requestId, AdType.REWARDED);
        // retryType is passed on so the adapter can see how this load was triggered.
        requestAd.putExtra("retryType", adUnit.getRetryType());
        // When the unit has attached APS network info, that unit id goes along as the apsRewardId
        // extra.
        RequestAttachNetworkInfo apsAdUnit = adUnit.getRequestAttachNetWorkInfo(Platform.APS);
        if (apsAdUnit != null){
            requestAd.putExtra("apsRewardId", apsAdUnit.getAdUnitId());
        }

        // Remote bidding networks load by unit id alone, so the RequestAd built above, extras
        // included, is not used on that path.
        if (BiddingUtils.isRemoteBiddingNetwork(adUnit)) {
            adapter.loadRewardBiddingAd(adUnitId, this);
        } else {
            adapter.loadRewardedVideoAd(requestAd, this);
        }
    }

    @Override
    public void doAdapterBiddingRequest(Adapter adapter, AdUnit adUnit) {
        String adUnitId = adUnit.getAdUnitId();
        String requestId = StatsIdStore.get().getRequestId(adUnitId);
        RequestAd requestAd = new RequestAd(adUnitId, requestId, AdType.REWARDED);
        // The bidding request carries only the unit and request ids, without the load extras.
        adapter.loadRewardBiddingRequest(requestAd, this);
    }

    @Override
    protected AdUnit innerShow(@NonNull Adapter adapter, @NonNull AdUnit adUnit) {
        if (BiddingUtils.isRemoteBiddingNetwork(adUnit)) {
            adapter.showRewardedVideoBiddingAd(adUnit.getAdUnitId(), this);
        } else {
            adapter.showRewardedVideoAd(adUnit.getAdUnitId(), this);
        }
        // Returns the given unit whatever the adapter does; show results come back through the
        // callbacks.
        return adUnit;
    }
}
