package com.minovex.adsdk.core.config.model;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.List;

/**
 * The algorithm server's config: a plan per placement, the network configs, the A/B tag to report,
 * and under "config" the request and shield controls (kept as the whole JSON for AlgorithmControl).
 */
public class AlgorithmAdConfig {
    private String adAbTestTag;
    private List<AlgorithmPlacement> placements;
    private List<NetworkConfig> networkConfig;
    private transient String json;

    /**
     * Null for empty or bad JSON.
     */
    public static AlgorithmAdConfig getFromJson(String json) {
        try {
            AlgorithmAdConfig config = AbCenterUtil.getGson().fromJson(json, AlgorithmAdConfig.class);
            if (config != null) {
                config.json = json;
            }
            return config;
        } catch (Throwable e) {
            return null;
        }
    }

    public String getAdAbTestTag() {
        return adAbTestTag;
    }

    public List<AlgorithmPlacement> getPlacements() {
        return placements;
    }

    public List<NetworkConfig> getNetworkConfig() {
        return networkConfig;
    }

    public String getJson() {
        return json;
    }
}
