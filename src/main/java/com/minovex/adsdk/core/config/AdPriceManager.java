/*
 * Caches per-ad-unit eCPM prices fetched from a remote price API and applies them to AdUnit lists,
 * with one shared instance from get(). getRemoteAdPrice collects waterfall ad unit ids from
 * DataRepository, queues the request through AdPriceLoader and replaces the cache on the UI
 * thread; updateAdEcpm then copies cached prices onto matching units. init must run before a fetch
 * because the loader is built from the stored init parameter.
 */
package com.minovex.adsdk.core.config;

import android.text.TextUtils;

import com.drarania.abcenter.util.CheckUtil;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.util.ConfigTypeUtils;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.model.AdPrice;
import com.minovex.adsdk.core.config.remote.AdPriceLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AdPriceManager {

    private final String TAG = "ADSDK_" + AdPriceManager.class.getSimpleName();
    /**
     * Keyed by ad unit id; written only inside the UI-thread task in getRemoteAdPrice and empty
     * until the first successful fetch.
     */
    private final Map<String, AdPrice> mAdPriceDataMap = new HashMap<>();
    private AdInitParameter mInitParameter;

    private AdPriceManager() {
    }

    public void init(final AdInitParameter initParameter) {
        this.mInitParameter = initParameter;
    }

    /**
     * 远端触发更新
     */
    public void getRemoteAdPrice(AdPriceResultListener priceResultListener) {
        // Algorithm-type configs skip the price API without calling the listener, so prices cached
        // by an earlier fetch stay in place.
        if (ConfigTypeUtils.isAlgorithmType()) {
            LogUtil.i(TAG, "isAlgorithmThm, not request priceAPI");
            return;
        }
        String adUnitsStr = getWaterfallAdUnitsString();
        if (TextUtils.isEmpty(adUnitsStr)) {
            LogUtil.i(TAG, "no waterfallAdUnit，not request priceAPI");
            return;
        }
        // Only failures reach the listener; a successful fetch is visible just through the updated
        // cache.
        ThreadUtils.runOnSingleThread(() -> {
            try {
                AdPriceLoader adPriceLoader = new AdPriceLoader(mInitParameter);
                Map<String, AdPrice> map = adPriceLoader.requestConfig(adUnitsStr);
                ThreadUtils.runOnUiThread(() -> {
                    // Clearing before putAll replaces rather than merges, so a unit absent from
                    // the new response loses its old price.
                    mAdPriceDataMap.clear();
                    mAdPriceDataMap.putAll(map);
                    LogUtil.i(TAG, "getRemoteAdPrice success: " + mAdPriceDataMap);
                });
            } catch (Throwable error) {
                LogUtil.i(TAG, "getRemoteAdPrice fail: " + error);
                if (priceResultListener != null) {
                    priceResultListener.onFail(error);
                }
            }
        });
    }

    private String getWaterfallAdUnitsString() {
        List<AdUnit> waterfallAdUnits = DataRepository.get().getAllWaterfallAdUnits();
        // A null or empty list yields null, which the caller treats as nothing to request.
        if (CheckUtil.isListNullOrEmpty(waterfallAdUnits)) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < waterfallAdUnits.size(); i++) {
            AdUnit adUnit = waterfallAdUnits.get(i);
            // Ids are sent as a JSON array string, e.g. units u1 and u2 give ["u1","u2"].
            jsonArray.put(adUnit.getAdUnitId());
        }
        return jsonArray.toString();
    }

    public void updateAdEcpm(List<AdUnit> adUnitList) {
        if (CheckUtil.isListNullOrEmpty(adUnitList)) {
            LogUtil.i(TAG, "adUnitList is null or empty, just return");
            return;
        }
        if (CheckUtil.isMapNullOrEmpty(mAdPriceDataMap)) {
            LogUtil.i(TAG, "adPriceDataMap is null or empty, just return");
            return;
        }
        // Units without a cached price keep their current eCPM; matched AdUnit objects in the
        // caller's list are changed in place.
        for (AdUnit adUnit : adUnitList) {
            AdPrice adPrice = mAdPriceDataMap.get(adUnit.getAdUnitId());
            if (adPrice != null) {
                adUnit.setEcpm(adPrice.getEcpm());
            }
        }
    }

    public interface AdPriceResultListener {
        void onFail(Throwable error);
    }

    public static AdPriceManager get() {
        return AdPriceManager.Holder.singleton;
    }

    private static class Holder {
        private static final AdPriceManager singleton = new AdPriceManager();
    }
}
