package com.minovex.adsdk.core.config.model;

/**
 * One placement's plan in the algorithm config.
 */
public class AlgorithmPlacement {
    private String planId;
    private Plan plan;

    public String getPlanId() {
        return planId;
    }

    public Plan getPlan() {
        return plan;
    }
}
