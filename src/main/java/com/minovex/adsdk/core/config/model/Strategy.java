package com.minovex.adsdk.core.config.model;

import com.drarania.abcenter.util.AbCenterUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * A plan and the strategy ids (the values that the A/B experiments give) that pick it.
 */
public class Strategy {
    private String planId;
    private List<String> strategyIdList;
    private Plan plan;

    public static Strategy getFromJson(JSONObject jsonObject) {
        return jsonObject == null ? null : AbCenterUtil.getGson().fromJson(jsonObject.toString(), Strategy.class);
    }

    public String getPlanId() {
        return planId;
    }

    public List<String> getStrategyIdList() {
        return strategyIdList;
    }

    public Plan getPlan() {
        return plan;
    }
}
