/*
 * Runs one bidding round at a time. load sends a bid request for each unit and counts the answers
 * it expects. Each success or failure answer counts down, and the last one picks the winner. mBusy
 * stays set from the start of a round until the winner loads or a delayed retry fires, so any load
 * in between is ignored.
 */
package com.minovex.adsdk.ad.loader;

import android.os.Bundle;

import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.AdGroup;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Units whose networks bid: all are asked for a price, and when every answer is in, the highest
 * bid above its floor is loaded at that price. No winner, or a failed load, means a new round
 * after a growing delay; a used ad, a new round at once.
 */
public class BiddingAdGroupLoader extends BaseAdGroupLoader {
    /**
     * Bid prices keyed by unit id, cleared at the start of each round.
     */
    private final Map<String, Double> mBids = new HashMap<>();
    /**
     * Answers still expected in this round.
     */
    private int mPending;
    private boolean mBusy;
    private int mFailures;

    public BiddingAdGroupLoader(PlacementAdUnit placementAdUnit, AdGroup adGroup, BaseLoadStrategy loadStrategy) {
        super(placementAdUnit, adGroup, loadStrategy);
    }

    @Override
    public void load() {
        if (mBusy || getAdUnits().isEmpty()) {
            return;
        }
        mBusy = true;
        mBids.clear();
        // One answer is expected for each unit in the group.
        mPending = mAdGroup.getAdUnits().size();
        for (AdUnit adUnit : mAdGroup.getAdUnits()) {
            mLoadStrategy.biddingRequest(adUnit);
        }
    }

    @Override
    public void onLoadBiddingSuccess(String adUnitId, Bundle extraMap) {
        mBids.put(adUnitId, AdUnit.getEcpm(extraMap));
        onBidAnswer();
    }

    @Override
    public void onLoadBiddingFail(String adUnitId) {
        onBidAnswer();
    }

    private void onBidAnswer() {
        if (--mPending > 0) {
            return;
        }
        AdUnit winner = null;
        // best starts at 0, so a bid of 0 or less never wins. Example: bids 1.2 with floor 1.5 and
        // 0.9 with floor 0.5 give 0.9 as the winner.
        double best = 0;
        for (Map.Entry<String, Double> bid : mBids.entrySet()) {
            AdUnit adUnit = findAdUnit(bid.getKey());
            if (adUnit != null && bid.getValue() > best && bid.getValue() >= adUnit.getBidFloor()) {
                winner = adUnit;
                best = bid.getValue();
            }
        }
        Stats.statsAdBidResult(mPlacementAdUnit,
                winner == null ? Stats.VOID_STR : StatsIdStore.get().getRequestId(winner.getAdUnitId()), winner, null);
        if (winner == null) {
            retryLater();
            return;
        }
        // The winner's eCPM is set to its bid before it loads, so getValidAdUnit ranks it by that
        // price.
        winner.setEcpm(best);
        mLoadStrategy.loadAdUnit(winner);
    }

    private void retryLater() {
        mFailures++;
        // mBusy is cleared only when the delay fires. Delay: 1 failure gives 2 s, 3 failures give
        // 8 s, and 6 or more give 64 s.
        ThreadUtils.runOnUiThreadDelay(() -> {
            mBusy = false;
            load();
        }, getRetryDelay(mFailures));
    }

    @Override
    public void onLoadSuccess(String adUnitId) {
        // Ends the round and resets the backoff; no new round starts until a reload comes.
        mBusy = false;
        mFailures = 0;
    }

    @Override
    public void reload(String adUnitId, ReloadOpportunity reloadOpportunity) {
        // A failed winner load backs off. Any other reason calls load, which does nothing while a
        // round is busy.
        if (reloadOpportunity == ReloadOpportunity.LOAD_ERROR) {
            retryLater();
        } else {
            load();
        }
    }
}
