package com.minovex.adsdk.ad.loader;

import android.os.Bundle;

/**
 * Loads a placement's ad units and hears how their loads and shows went.
 */
public interface IAdGroupLoader {
    void load();

    void onLoadSuccess(String adUnitId);

    void onLoadBiddingFail(String adUnitId);

    void onLoadBiddingSuccess(String adUnitId, Bundle extraMap);

    void onAdShow(String adUnitId);

    void reload(String adUnitId, ReloadOpportunity reloadOpportunity);
}
