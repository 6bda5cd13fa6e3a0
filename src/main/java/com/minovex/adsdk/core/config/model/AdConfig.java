/*
 * Holds one ad configuration: AB test params, strategies, network configs, a network-name mapping,
 * a version code and placement names. getFromJson builds it from a JSON string with org.json,
 * delegating each section to its own helper or model parser, and toJson serialises it back through
 * Gson. No validation happens here; CheckAdConfig does that. getStrategyById lazily builds a
 * cached index from strategy ids to strategies on its first call.
 */
package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;

import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.core.config.CheckAdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {
    private AbConfigV5 abTestParams;
    private List<Strategy> strategyList;
    private List<NetworkConfig> networkConfig;
    private Map<String, String> networkMapping;
    private long versionCode;
    private List<String> placementList;
    /**
     * Cache for getStrategyById; transient, so Gson leaves it out of toJson. It is built once, so
     * a later setStrategyList does not update it.
     */
    private transient Map<String, Strategy> idStrategyMap;

    public void setAbTestParams(AbConfigV5 abTestParams) {
        this.abTestParams = abTestParams;
    }

    public void setStrategyList(List<Strategy> strategyList) {
        this.strategyList = strategyList;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setNetworkConfig(List<NetworkConfig> networkConfig) {
        this.networkConfig = networkConfig;
    }

    public void setNetworkMapping(Map<String, String> networkMapping) {
        this.networkMapping = networkMapping;
    }

    public void setPlacementList(List<String> placementList) {
        this.placementList = placementList;
    }

    public AbConfigV5 getAbTestParams() {
        return abTestParams;
    }

    public List<Strategy> getStrategyList() {
        return strategyList;
    }


    /**
     * Returns the networkConfig field, which the getter names with a List suffix.
     */
    public List<NetworkConfig> getNetworkConfigList() {
        return networkConfig;
    }

    public Map<String, String> getNetworkMapping() {
        return networkMapping;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public List<String> getPlacementList() {
        return placementList;
    }

    public AdConfig() {

    }

    /**
     * On the first call, every non-empty id in each strategy's id list is mapped to that strategy;
     * a duplicate id resolves to the strategy that appears later in the list. Unknown ids return
     * null. With no strategies the map stays empty but non-null, so it is not rebuilt.
     */
    public Strategy getStrategyById(String id) {
        if (idStrategyMap == null) {
            idStrategyMap = new HashMap<>();
            if (CheckAdConfig.isListValid(strategyList)) {
                for (Strategy strategy : strategyList) {
                    if (CheckAdConfig.isListValid(strategy.getStrategyIdList())) {
                        for (String strategyId : strategy.getStrategyIdList()) {
                            if (TextUtils.isEmpty(strategyId)) {
                                continue;
                            }
                            idStrategyMap.put(strategyId, strategy);
                        }
                    }
                }
            }
        }
        return idStrategyMap.get(id);
    }

    public String toJson() {
        return AbCenterUtil.getGson().toJson(this);
    }

    /**
     * Returns null for empty input or when anything thrown during parsing is caught, such as
     * malformed JSON. Absent strategy or network arrays leave those fields null.
     */
    public static AdConfig getFromJson(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(json);
            AdConfig adConfig = new AdConfig();
            // optLong yields 0 when versionCode is missing.
            adConfig.setVersionCode(jsonObject.optLong("versionCode"));

            adConfig.setAbTestParams(AbConfigV5.getFromJson(jsonObject.optJSONObject("abTestParams")));
            adConfig.setStrategyList(getStrategyListFromJson(jsonObject.optJSONArray("strategyList")));
            adConfig.setNetworkConfig(getNetworkConfigListFromJson(jsonObject.optJSONArray("networkConfig")));
            adConfig.setNetworkMapping(getNetworkConfigMappingFromJson(jsonObject.optJSONObject("networkMapping")));
            adConfig.setPlacementList(AbCenterUtil.jsonArrayToStringList(jsonObject.optJSONArray("placementList")));
            return adConfig;
        } catch (Throwable e) {
        }
        return null;
    }

    private static List<Strategy> getStrategyListFromJson(JSONArray jsonArray) {
        // A missing array returns null rather than an empty list, which CheckAdConfig then reports
        // as null or empty.
        if (jsonArray == null) {
            return null;
        }
        List<Strategy> list = new ArrayList<>();
        // Elements are parsed in order; optJSONObject passes null to the parser for any element
        // that is not an object.
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(Strategy.getFromJson(jsonArray.optJSONObject(i)));
        }
        return list;
    }

    public static List<NetworkConfig> getNetworkConfigListFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<NetworkConfig> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(NetworkConfig.getFromJson(jsonArray.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Never returns null. Keys and values are lower-cased, e.g. {"AdMob": "Max"} becomes {"admob":
     * "max"}, and keys that differ only in case collapse to whichever is iterated last. A null
     * object throws inside the try block, which yields an empty map.
     */
    public static Map<String, String> getNetworkConfigMappingFromJson(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key);
                map.put(key.toLowerCase(), value.toLowerCase());
            }
        } catch (Throwable e) {
        }
        return map;
    }
}
