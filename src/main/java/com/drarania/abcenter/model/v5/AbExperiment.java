package com.drarania.abcenter.model.v5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A v5 experiment on one parameter key:
 * <pre>
 * {"key": "inter_main", "id": "e1", "layer_id": "l1", "range": [0, 50], "boundary": {...},
 *  "groups": [{"tag": "101_a", "value": "s1", "ratio": 50}, {"tag": "101_b", "value": "s2", "ratio": 50}]}
 * </pre>
 * Users in the boundary and in the layer buckets [start, end) are split over the groups by ratio
 * (hashed with id, else key). A group without a tag gives a plain value, not an experiment.
 */
public class AbExperiment {
    private String key;
    private String id;
    @SerializedName("layer_id")
    private String layerId;
    private List<Integer> range;
    private AbParamsBoundary boundary;
    private List<AbGroup> groups;

    public String getKey() {
        return key;
    }

    public String getId() {
        return id == null || id.isEmpty() ? key : id;
    }

    public String getLayerId() {
        return layerId;
    }

    public List<Integer> getRange() {
        return range;
    }

    public AbParamsBoundary getBoundary() {
        return boundary;
    }

    public List<AbGroup> getGroups() {
        return groups;
    }

    public static class AbGroup {
        private String tag;
        private Object value;
        private int ratio;

        public String getTag() {
            return tag;
        }

        public Object getValue() {
            return value;
        }

        public int getRatio() {
            return ratio;
        }
    }
}
