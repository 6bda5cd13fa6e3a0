/*
 * Shows a full-screen rewarded ad and keeps the next one loading. show takes a valid unit, looks
 * up its platform's adapter and hands both to the subclass's innerShow, turning any throwable into
 * a show error. Closing, load errors and show errors each trigger a reload tagged with their own
 * ReloadOpportunity. A completed video is passed on to mAdListener when one is set.
 */
package com.minovex.adsdk.ad.strategy.reward;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.repository.AdapterRepository;

public abstract class RewardLoadApi extends BaseLoadStrategy {

    private static final String TAG = "ADSDK_RewardLoadApi";

    public RewardLoadApi(String placementId) {
        super(placementId);
    }


    @Nullable
    @Override
    public AdUnit show() {
        AdUnit adUnit = getValidShowAdUnit();
        if (adUnit == null) {
            return null;
        }
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        AdUnit showAdUnit = null;
        try {
            showAdUnit = innerShow(adapter, adUnit);
        } catch (Throwable e) {
            e.printStackTrace();
            // onShowError is overridden below, so a throw here also schedules a SHOW_ERROR reload.
            onShowError(adUnit.getAdUnitId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
        }

        return showAdUnit;
    }


    @Override
    public void onRewardedVideoCompleted(String adUnitId, String requestId, Bundle bundle) {
        super.onRewardedVideoCompleted(adUnitId, requestId, bundle);

        // The listener is optional; with none set, completion only goes through the base handling.
        if (mAdListener != null) {
            mAdListener.onRewardedVideoCompleted(adUnitId);
        }
    }


    @Override
    public void onADClose(String adUnitId, String requestId, Bundle bundle) {
        super.onADClose(adUnitId, requestId, bundle);
        // Reloading on close means the next show usually has a fresh ad.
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


    protected abstract AdUnit innerShow(@NonNull Adapter adapter, @NonNull AdUnit adUnit);
}
