package com.minovex.adsdk.core.config.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad unit's current price (eCPM) from the price server.
 */
public class AdPrice {
    private final String adUnitId;
    private final double ecpm;

    public AdPrice(String adUnitId, double ecpm) {
        this.adUnitId = adUnitId;
        this.ecpm = ecpm;
    }

    /**
     * [{"adUnitId": "a", "ecpm": 12.5}, ...] by ad unit id; items without an id are skipped.
     */
    public static Map<String, AdPrice> getFromJson(JSONArray jsonArray) {
        Map<String, AdPrice> map = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            String adUnitId = item == null ? "" : item.optString("adUnitId");
            if (!adUnitId.isEmpty()) {
                map.put(adUnitId, new AdPrice(adUnitId, item.optDouble("ecpm")));
            }
        }
        return map;
    }

    public double getEcpm() {
        return ecpm;
    }

    @Override
    public String toString() {
        return adUnitId + ":" + ecpm;
    }
}
