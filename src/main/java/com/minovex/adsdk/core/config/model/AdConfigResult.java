/*
 * Builds the config to run with through one of two generate factories, both of which use create.
 * create fixes the order of the strategy list and the comma-joined strategy id string. The A/B
 * path orders placements by the config's placement list and takes the sorted A/B tag keys as the
 * tag. The algorithm path orders by the strategy map's keys, sets algorithmConfig and passes the
 * raw JSON to AlgorithmControl. Fields are set only inside these factories, and the class has no
 * setters.
 */
package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;

import com.drarania.abcenter.model.v5.AbFinalData;
import com.minovex.adsdk.algorithm.AlgorithmControl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The config the SDK runs with: the strategy picked for each placement, the networks, the flow
 * domains the user is tagged with, and the strategy ids and A/B tag that the stats carry.
 */
public class AdConfigResult {
    private long versionCode;
    private Map<String, String> flowDomainData;
    /**
     * True only for results made by the algorithm generate.
     */
    private boolean algorithmConfig;
    private String allStrategy;
    private String allTag;
    private Map<String, String> networkMapping;
    private List<NetworkConfig> networkConfig;
    /**
     * Filled only in create, in placement order.
     */
    private final List<StrategyResult> strategyResultList = new ArrayList<>();

    /**
     * The strategy picked for one placement.
     */
    public static class StrategyResult {
        private String strategyId;
        private String planId;
        private Plan plan;

        public String getStrategyId() {
            return strategyId;
        }

        public void setStrategyId(String strategyId) {
            this.strategyId = strategyId;
        }

        public String getPlanId() {
            return planId;
        }

        public void setPlanId(String planId) {
            this.planId = planId;
        }

        public Plan getPlan() {
            return plan;
        }

        public void setPlan(Plan plan) {
            this.plan = plan;
        }
    }

    /**
     * From the A/B result: placements in the config's order, the hit group tags as the A/B tag.
     */
    public static AdConfigResult generate(AdConfig adConfig, AbFinalData abResult,
                                          Map<String, StrategyResult> strategyResultMap, Map<String, String> flowDomainData) {
        AdConfigResult result = create(adConfig, strategyResultMap, flowDomainData, adConfig.getPlacementList());
        result.networkConfig = adConfig.getNetworkConfigList();
        // TreeSet sorts the tag keys so the string does not depend on the map's order: keys
        // {"b","a"} give "a,b".
        result.allTag = TextUtils.join(",", new TreeSet<>(abResult.getAbTestTagConf().keySet()));
        return result;
    }

    /**
     * From the algorithm config, whose request and shield controls take effect here.
     */
    public static AdConfigResult generate(AdConfig adConfig, AlgorithmAdConfig algorithmAdConfig,
                                          Map<String, StrategyResult> strategyResultMap, Map<String, String> flowDomainData) {
        // Placement order is the iteration order of strategyResultMap's keys, so it depends on the
        // map type the caller passes.
        AdConfigResult result = create(adConfig, strategyResultMap, flowDomainData, new ArrayList<>(strategyResultMap.keySet()));
        result.algorithmConfig = true;
        result.networkConfig = algorithmAdConfig.getNetworkConfig();
        result.allTag = algorithmAdConfig.getAdAbTestTag();
        // A failure to parse or apply the JSON, including a null string, is swallowed; the result
        // is still returned and the controls are left as they were.
        try {
            AlgorithmControl.get().createByJson(new JSONObject(algorithmAdConfig.getJson()));
        } catch (Throwable ignored) {
        }
        return result;
    }

    private static AdConfigResult create(AdConfig adConfig, Map<String, StrategyResult> strategyResultMap,
                                         Map<String, String> flowDomainData, List<String> placements) {
        AdConfigResult result = new AdConfigResult();
        result.versionCode = adConfig.getVersionCode();
        result.flowDomainData = flowDomainData;
        result.networkMapping = adConfig.getNetworkMapping();
        List<String> strategyIds = new ArrayList<>();
        for (String placement : placements) {
            // Placements without a strategy are skipped. Example: placements [p1,p2,p3] with
            // strategies for p1→s1 and p3→s3 give a list of two and allStrategy "s1,s3".
            StrategyResult strategyResult = strategyResultMap.get(placement);
            if (strategyResult != null) {
                result.strategyResultList.add(strategyResult);
                strategyIds.add(strategyResult.getStrategyId());
            }
        }
        // An empty id list gives an empty string.
        result.allStrategy = TextUtils.join(",", strategyIds);
        return result;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public Map<String, String> getFlowDomainData() {
        return flowDomainData;
    }

    public boolean isAlgorithmConfig() {
        return algorithmConfig;
    }

    public String getAllStrategy() {
        return allStrategy;
    }

    public String getAllTag() {
        return allTag;
    }

    public Map<String, String> getNetworkMapping() {
        return networkMapping;
    }

    public List<NetworkConfig> getNetworkConfig() {
        return networkConfig;
    }

    /**
     * Returns the live list, so a change by the caller changes this result.
     */
    public List<StrategyResult> getStrategyResultList() {
        return strategyResultList;
    }
}
