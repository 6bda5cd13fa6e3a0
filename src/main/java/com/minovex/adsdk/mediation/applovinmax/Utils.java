/*
 * Wraps AppLovin MAX objects for the rest of the SDK. The stored UID2 token is read from the ad
 * SDK's shared preferences and set as an extra parameter on whichever MAX ad format the caller
 * holds. MaxAd and MaxError values become Bundles keyed for stats, or AdError values.
 * getMaxAdUnitBundle is the base bundle that the revenue and show-error bundles extend.
 * getErrorBundle supplies the code and message pair that both the error bundles and the converted
 * errors carry. Every method is static and no state is kept between calls.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.minovex.adsdk.bridge.Uid2PluginManager;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.AdError;

import java.util.HashSet;
import java.util.Map;

/**
 * MAX helpers: the UID2 token on each ad, the retry switch, MAX's ads and errors as the bundles
 * and errors the stats and strategies read.
 */
public class Utils {
    /**
     * Name of the extra parameter set on MAX ads; the preference key that getUID2Token reads is
     * Uid2PluginManager's own constant, not this one.
     */
    private static final String KEY_UID2_TOKEN = "uid2_token";

    /**
     * A new set on every call, holding the AppLovin full-screen activity class name, so a caller
     * can change its copy without affecting other callers.
     */
    public static HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        set.add("com.applovin.adview.AppLovinFullscreenActivity");
        return set;
    }

    /**
     * The "" default for a missing token is what lets each setter below skip the ad with a single
     * isEmpty check.
     */
    public static String getUID2Token(Context context) {
        return SharedProxy.getAdSdkSharedProxy(context).getString(Uid2PluginManager.KEY_UID2_TOKEN, "");
    }

    /**
     * Same rule in all five setters: a null or empty token leaves the ad's extra parameters
     * untouched; only the MAX type differs.
     */
    public static void setRewardUID2Token(Context context, MaxRewardedAd ad) {
        String token = getUID2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter(KEY_UID2_TOKEN, token);
        }
    }

    public static void setInterUID2Token(Context context, MaxInterstitialAd ad) {
        String token = getUID2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter(KEY_UID2_TOKEN, token);
        }
    }

    public static void setAppOpenUID2Token(Context context, MaxAppOpenAd ad) {
        String token = getUID2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter(KEY_UID2_TOKEN, token);
        }
    }

    public static void setMaxAdViewUID2Token(Context context, MaxAdView ad) {
        String token = getUID2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter(KEY_UID2_TOKEN, token);
        }
    }

    public static void setNativeUID2Token(Context context, MaxNativeAdLoader ad) {
        String token = getUID2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter(KEY_UID2_TOKEN, token);
        }
    }

    /**
     * Retry type 1 in the config turns MAX's own retries off.
     */
    public static boolean isDisableRetry(Map<String, Object> extras) {
        // Only an Integer 1 matches: a Long 1L, the string "1", a missing key or a null map all
        // give false.
        return extras != null && Integer.valueOf(1).equals(extras.get("retryType"));
    }

    /**
     * The mediated network and its unit, and the impression's value in USD (ad_value).
     */
    public static Bundle getMediationCallbackBundle(MaxAd ad, String apsAdUnitId) {
        // The ad must be non-null here because its revenue is read directly, unlike in
        // getMaxAdUnitBundle, which tolerates null.
        Bundle bundle = getMaxAdUnitBundle(ad, apsAdUnitId);
        bundle.putDouble("ad_value", ad.getRevenue());
        bundle.putString("precision", ad.getRevenuePrecision());
        return bundle;
    }

    public static Bundle getMaxAdUnitBundle(MaxAd ad, String apsAdUnitId) {
        Bundle bundle = new Bundle();
        // A null ad leaves out both network keys, and a null or empty APS id leaves out
        // aps_ad_unit_id, so the bundle can come back empty.
        if (ad != null) {
            bundle.putString("secondary_network", ad.getNetworkName());
            bundle.putString("secondary_ad_unit_id", ad.getNetworkPlacement());
        }
        if (!TextUtils.isEmpty(apsAdUnitId)) {
            bundle.putString("aps_ad_unit_id", apsAdUnitId);
        }
        return bundle;
    }

    public static Bundle getMaxAdShowErrorBundle(MaxAd ad, String apsAdUnitId, MaxError error) {
        Bundle bundle = getMaxAdUnitBundle(ad, apsAdUnitId);
        // The error keys differ from the unit keys, so putAll adds to the bundle and overwrites
        // nothing.
        bundle.putAll(getErrorBundle(error));
        return bundle;
    }

    /**
     * MAX's no fill is AdError.NoFill itself; other failures carry MAX's code and message.
     */
    public static AdError convertAdLoadError(MaxError error) {
        // No fill maps to the shared NoFill constant, so MAX's code and message are not passed on
        // in that case.
        if (error.getCode() == MaxErrorCode.NO_FILL) {
            return AdError.NoFill;
        }
        return AdError.LoadFail.createExtraBundleError(getErrorBundle(error));
    }

    public static AdError convertAdShowError(MaxError error) {
        return AdError.AdShowFail.createExtraBundleError(getErrorBundle(error));
    }

    private static Bundle getErrorBundle(MaxError error) {
        Bundle bundle = new Bundle();
        // The code is stored as its decimal text, e.g. code 3 becomes "3".
        bundle.putString("network_error_code", String.valueOf(error.getCode()));
        bundle.putString("network_error_msg", error.getMessage());
        return bundle;
    }
}
