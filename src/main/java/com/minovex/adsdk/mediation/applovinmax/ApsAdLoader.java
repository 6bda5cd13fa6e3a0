/*
 * Picks the APS slot from a request's extras by ad type, builds a DTBAdRequest of the matching
 * size, and passes APS' callback on to an ApsAdListener. A missing slot or a request that throws
 * is reported as onNotLoad; otherwise the APS result arrives as onFailure or onSuccess.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;

import java.util.Map;

/**
 * Asks APS for a bid on the slot attached to a MAX unit, so that MAX's auction gets it. Without a
 * slot, MAX loads alone (onNotLoad).
 */
public class ApsAdLoader {

    public interface ApsAdListener {
        void onNotLoad();

        void onFailure(AdError adError);

        void onSuccess(DTBAdResponse dtbAdResponse);
    }

    /**
     * The APS slot that the strategy put into the request's extras, or null.
     */
    public static String getApsAdUnitId(AdType adType, Map<String, Object> extras) {
        // Rewarded reads "apsRewardId" and interstitial reads "apsInterId". Any other type, app
        // open and native included, reads "apsBannerId".
        String key = adType == AdType.REWARDED ? "apsRewardId"
                : adType == AdType.INTERSTITIAL ? "apsInterId" : "apsBannerId";
        Object id = extras == null ? null : extras.get(key);
        // A value that is not a String, such as a number, counts as no slot.
        return id instanceof String ? (String) id : null;
    }

    public static void loadReward(String apsAdUnitId, ApsAdListener listener) {
        // Rewarded asks with the interstitial size type, the same as loadInter.
        load(apsAdUnitId, new DTBAdSize.DTBInterstitialAdSize(apsAdUnitId), listener);
    }

    public static void loadInter(String apsAdUnitId, ApsAdListener listener) {
        load(apsAdUnitId, new DTBAdSize.DTBInterstitialAdSize(apsAdUnitId), listener);
    }

    public static void loadBanner(String apsAdUnitId, BannerSize size, ApsAdListener listener) {
        // HEIGHT_LARGE asks for 300x250; every other banner size asks for 320x50.
        load(apsAdUnitId, size == BannerSize.HEIGHT_LARGE ? new DTBAdSize(300, 250, apsAdUnitId)
                : new DTBAdSize(320, 50, apsAdUnitId), listener);
    }

    private static void load(String apsAdUnitId, DTBAdSize size, ApsAdListener listener) {
        // A null or empty slot reports onNotLoad at once, on the calling thread, and sends nothing
        // to APS.
        if (TextUtils.isEmpty(apsAdUnitId)) {
            listener.onNotLoad();
            return;
        }
        try {
            DTBAdRequest request = new DTBAdRequest();
            request.setSizes(size);
            request.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    listener.onFailure(adError);
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    listener.onSuccess(dtbAdResponse);
                }
            });
        } catch (Throwable e) {
            // A throw while building or sending the request is treated like having no slot, so MAX
            // still loads on its own.
            listener.onNotLoad();
        }
    }
}
