package com.drarania.abcenter.model.v6;

import com.google.gson.annotations.SerializedName;

/**
 * A parameter value given to every user who matches the condition, within a flow domain.
 * Among matching strategies of one key, the smallest priority wins.
 */
public class AbStrategy {
    @SerializedName("param_key")
    private String paramKey;
    @SerializedName("param_value")
    private Object paramValue;
    private int priority;
    @SerializedName("flow_domain_id")
    private String flowDomainId;
    private AbCondition condition;

    public String getParamKey() {
        return paramKey;
    }

    public Object getParamValue() {
        return paramValue;
    }

    public int getPriority() {
        return priority;
    }

    public String getFlowDomainId() {
        return flowDomainId;
    }

    public AbCondition getCondition() {
        return condition;
    }
}
