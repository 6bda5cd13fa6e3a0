package com.drarania.abcenter.model.v5;

import com.drarania.abcenter.util.AbCenterUtil;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.List;

/**
 * A v5 config (also the "abTestParams" of an ad config):
 * <pre>
 * {"version_code": 1,
 *  "layers": [{"id": "l1", "size": 100}],
 *  "params": [ ...AbExperiment... ],
 *  "flow_domain_params": [{"domain_tag": "mo_flow_domain", "boundary": {...},
 *                          "values": [{"value": "normal", "ratio": 90}, {"value": "algorithm", "ratio": 10}]}]}
 * </pre>
 */
public class AbConfigV5 {
    @SerializedName("version_code")
    private long versionCode;
    private List<AbLayer> layers;
    @SerializedName("params")
    private List<AbExperiment> experimentList;
    @SerializedName("flow_domain_params")
    private List<AbFlowDomainParam> flowDomainParams;

    /**
     * Null for a null or bad object.
     */
    public static AbConfigV5 getFromJson(JSONObject jsonObject) {
        return jsonObject == null ? null : getFromJson(jsonObject.toString());
    }

    public static AbConfigV5 getFromJson(String json) {
        try {
            return AbCenterUtil.getGson().fromJson(json, AbConfigV5.class);
        } catch (Throwable t) {
            return null;
        }
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public List<AbLayer> getLayers() {
        return layers;
    }

    public void setLayers(List<AbLayer> layers) {
        this.layers = layers;
    }

    public List<AbExperiment> getExperimentList() {
        return experimentList;
    }

    public void setParams(List<AbExperiment> experimentList) {
        this.experimentList = experimentList;
    }

    public List<AbFlowDomainParam> getFlowDomainParams() {
        return flowDomainParams;
    }

    /**
     * Experiments that name a layer split its size buckets (100 when not set) by their ranges.
     */
    public static class AbLayer {
        private String id;
        private int size;

        public String getId() {
            return id;
        }

        public int getSize() {
            return size > 0 ? size : 100;
        }
    }

    /**
     * One flow domain tag: users who match the boundary (if any) are split over the values by ratio.
     */
    public static class AbFlowDomainParam {
        @SerializedName("domain_tag")
        private String domainTag;
        private AbParamsBoundary boundary;
        private List<AbFlowDomainValue> values;

        public String getDomainTag() {
            return domainTag;
        }

        public AbParamsBoundary getBoundary() {
            return boundary;
        }

        public List<AbFlowDomainValue> getValues() {
            return values;
        }
    }

    public static class AbFlowDomainValue {
        private String value;
        private int ratio;

        public String getValue() {
            return value;
        }

        public int getRatio() {
            return ratio;
        }
    }
}
