package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

/**
 * The game's listener for one placement's ads, called on the main thread with the ad unit id.
 */
public interface IADListener {
    default void onAdLoaded(String adUnitId) {
    }

    default void onAdShow(String adUnitId) {
    }

    default void onAdShowFail(String adUnitId, AdError error) {
    }

    default void onAdClick(String adUnitId) {
    }

    default void onAdClose(String adUnitId) {
    }

    default void onRewardedVideoCompleted(String adUnitId) {
    }
}
