/*
 * Connects the user-tag code to two optional libraries. It registers fill and impression listeners
 * with AdRevenueManager and turns each callback into a UserTagAdData for the caller's
 * BridgeListener. It also forwards events and common event properties to the analytics library.
 * Every call into these libraries is wrapped in a Throwable catch, so a library that is not linked
 * in only produces a log line. startObserve stores the Context that getHasAdIdentify needs, so
 * getHasAdIdentify answers "no" until startObserve has run.
 */
package com.drarania.usertag.bridge;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.event.Event;
import com.drarania.usertag.util.LogUtils;
import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.impression.AdRevenueManager;

import java.util.Iterator;

import org.json.JSONObject;

public class BridgeManager {

    private static final String TAG = "UserTag_BridgeManager";
    /**
     * Set only by startObserve and read by getHasAdIdentify to query the advertising ID.
     */
    private static Context sContext;

    /**
     * Implemented by the caller of startObserve; both methods receive the same shape of data,
     * built from fill and impression callbacks respectively.
     */
    public interface BridgeListener {
        void onAdFill(UserTagAdData adData);

        void onAdImpression(UserTagAdData adData);
    }

    public static void startObserve(Context context, final BridgeListener bridgeListener) {
        // Stored before the listeners are registered, so getHasAdIdentify works once observation
        // has begun.
        sContext = context;
        observeAdFill(bridgeListener);
        observeAdImpression(bridgeListener);
    }

    /**
     * adFill 回调
     * 需要 ADSDK 的支持，不接入并不影响 SDK 的正常使用
     */
    private static void observeAdFill(final BridgeListener bridgeListener) {
        // Catching Throwable rather than Exception also covers NoClassDefFoundError when the ad
        // library is absent at runtime.
        try {
            AdRevenueManager.get().addAdFillListener(adFillData -> {
                // The inner try guards each callback on its own, so a failure while reading one
                // fill (for example a null platform or ad type) is logged and does not propagate
                // into AdRevenueManager.
                try {
                    UserTagAdData adData = new UserTagAdData();
                    adData.setEcpm(adFillData.getEcpm());
                    // Currency is fixed to USD rather than read from the fill data, so ecpm is
                    // treated as a USD amount.
                    adData.setCurrency("USD");
                    adData.setAdPlatform(adFillData.getPlatform().getName());
                    adData.setAdSource(adFillData.getSecondaryNetwork());
                    adData.setAdFormat(adFillData.getAdType().getName());
                    adData.setAdUnitName(adFillData.getPlacementId());
                    bridgeListener.onAdFill(adData);
                } catch (Throwable throwable) {
                    LogUtils.log(TAG, "observeAdFill onAdFill fail：no ad library");
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.i(TAG, "onAdFill fail：" + throwable);
        }
    }

    /**
     * adImpression 回调
     * 需要 ADSDK 的支持，不接入并不影响 SDK 的正常使用
     */
    private static void observeAdImpression(final BridgeListener bridgeListener) {
        try {
            // Same conversion as observeAdFill, but the result is delivered to onAdImpression.
            AdRevenueManager.get().addAdImpressionListener(adImpressionData -> {
                try {
                    UserTagAdData adData = new UserTagAdData();
                    adData.setEcpm(adImpressionData.getEcpm());
                    adData.setCurrency("USD");
                    adData.setAdPlatform(adImpressionData.getPlatform().getName());
                    adData.setAdSource(adImpressionData.getSecondaryNetwork());
                    adData.setAdFormat(adImpressionData.getAdType().getName());
                    adData.setAdUnitName(adImpressionData.getPlacementId());
                    bridgeListener.onAdImpression(adData);
                } catch (Throwable throwable) {
                    LogUtils.log(TAG, "observeAdImpression onAdImpression fail：no ad library");
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.i(TAG, "onAdImpression fail：" + throwable);
        }
    }

    /**
     * 发送打点
     * 需要 Analyze 的支持，不接入并不影响 SDK 的正常使用
     */
    public static void sendEvent(String eventName, Bundle bundle) {
        try {
            // Logging runs first, so the event is printed even if building or sending it fails
            // afterwards.
            logEvent(eventName, bundle);
            new Event.Builder(eventName)
                    .setBundle(bundle)
                    .build()
                    .send();
        } catch (Throwable throwable) {
            LogUtils.log(TAG, "sendEvent fail：no analyze library");
        }
    }

    /**
     * 设置事件公参
     * 需要 Analyze 的支持，不接入并不影响 SDK 的正常使用
     */
    public static void setEventProperty(String key, String jsonString) {
        try {
            logEventProperty(key, jsonString);
            // jsonString is forwarded unchanged; logEventProperty parses it only for display and
            // swallows its own parse errors.
            AnalyzeManager.setEventProperty(key, jsonString);
        } catch (Throwable throwable) {
            LogUtils.log(TAG, "setEventProperty fail：no analyze library");
        }
    }

    private static void logEvent(String eventName, Bundle bundle) {
        // Returning early when logging is off skips building the string entirely.
        if (!LogUtils.isShowLog()) return;

        StringBuilder stringBuilder = new StringBuilder("sendEvent: ");
        stringBuilder.append(eventName).append("\n");
        for (String key : bundle.keySet()) {
            // Each entry prints its value and its runtime type name, e.g. key count holding 3
            // gives "[ count = 3 ] --> Integer", which makes parameter type mismatches visible.
            stringBuilder.append("[ ").append(key).append(" = ").append(bundle.get(key))
                    .append(" ] --> ")
                    .append(bundle.get(key) == null ? "null" : bundle.get(key).getClass().getSimpleName())
                    .append("\n");
        }
        LogUtils.log(TAG, stringBuilder.toString());
    }

    private static void logEventProperty(String key, String jsonString) {
        if (!LogUtils.isShowLog()) return;

        try {
            LogUtils.log(TAG, "setEventProperty：" + key);
            // Input that is not a JSON object is caught below and only printed, so
            // setEventProperty still forwards the string.
            JSONObject json = new JSONObject(jsonString);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n{\n");
            Iterator<String> iterator = json.keys();
            String k;
            String v;
            while (iterator.hasNext()) {
                k = iterator.next();
                // optString renders every value as text, so numbers and nested objects all appear
                // quoted in the log.
                v = json.optString(k);
                stringBuilder.append("\"").append(k).append("\"").append(" : ")
                        .append("\"").append(v).append("\"").append("\n");
            }
            stringBuilder.append("}");
            LogUtils.log(TAG, stringBuilder.toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 是否能获取到广告标识符（yes / no）
     */
    public static String getHasAdIdentify() {
        try {
            String adId;
            // Without a Context from startObserve the ID cannot be queried, so the answer is "no".
            if (sContext == null) {
                return "no";
            } else {
                adId = AdGaid.getInstance().getGaid(sContext);
            }
            // Null and empty IDs both count as unavailable.
            if (TextUtils.isEmpty(adId)) {
                return "no";
            }
            return "yes";
        } catch (Throwable throwable) {
            LogUtils.log(TAG, "getGaid fail：no adsdk library");
            return "no";
        }
    }

}
