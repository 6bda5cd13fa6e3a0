package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A v6 config:
 * <pre>
 * {"version_code": 1,
 *  "flow_domains": [{"id": "fd1", "domain_tag": "pm_flow_domain", "domain_value": "normal", "ratio": 100,
 *                    "children": [ ...same form, split under fd1... ]}],
 *  "layers": [{"id": "l1", "flow_domain_id": "fd1", "size": 100, "experiments": [
 *      {"id": "e1", "range": [0, 100], "condition": {...}, "closed": false, "keep_hit": true,
 *       "depend_group_tags": ["e0_b"],
 *       "groups": [{"group_tag": "e1_a", "ratio": 50, "group_data": {"key": "value"}}, ...]}]}],
 *  "strategies": [{"param_key": "key", "param_value": "v", "priority": 1, "flow_domain_id": "fd1",
 *                  "condition": {...}}]}
 * </pre>
 * Flow domains of one domain_tag split the users by ratio, and so do the children of a hit domain.
 * A layer splits its users into size buckets; an experiment takes the buckets [start, end) of its
 * range, and its groups split its users by ratio.
 */
public class AbConfigV6 {
    @SerializedName("version_code")
    private long versionCode;
    @SerializedName("flow_domains")
    private List<AbFlowDomain> flowDomainList;
    @SerializedName("layers")
    private List<AbLayer> layerList;
    @SerializedName("strategies")
    private List<AbStrategy> strategyList;

    /**
     * Null for empty or bad JSON.
     */
    public static AbConfigV6 getFromJson(String json) {
        try {
            return AbCenterUtil.getGson().fromJson(json, AbConfigV6.class);
        } catch (Throwable t) {
            return null;
        }
    }

    public long getVersionCode() {
        return versionCode;
    }

    public List<AbFlowDomain> getFlowDomainList() {
        return flowDomainList;
    }

    public List<AbLayer> getLayerList() {
        return layerList;
    }

    public List<AbStrategy> getStrategyList() {
        return strategyList;
    }

    public static class AbFlowDomain {
        private String id;
        @SerializedName("domain_tag")
        private String domainTag;
        @SerializedName("domain_value")
        private String domainValue;
        private int ratio;
        private List<AbFlowDomain> children;

        public String getId() {
            return id;
        }

        public String getDomainTag() {
            return domainTag;
        }

        public String getDomainValue() {
            return domainValue;
        }

        public int getRatio() {
            return ratio;
        }

        public List<AbFlowDomain> getChildren() {
            return children;
        }
    }

    public static class AbLayer {
        private String id;
        @SerializedName("flow_domain_id")
        private String flowDomainId;
        private int size;
        private List<AbExperiment> experiments;

        public String getId() {
            return id;
        }

        /**
         * Empty: the layer is open to every user.
         */
        public String getFlowDomainId() {
            return flowDomainId;
        }

        /**
         * Buckets of the layer, 100 when not set.
         */
        public int getSize() {
            return size > 0 ? size : 100;
        }

        public List<AbExperiment> getExperiments() {
            return experiments;
        }
    }

    public static class AbExperiment {
        private String id;
        private List<Integer> range;
        private AbCondition condition;
        private boolean closed;
        @SerializedName("keep_hit")
        private boolean keepHit;
        @SerializedName("depend_group_tags")
        private List<String> dependGroupTags;
        private List<AbExpGroup> groups;

        public String getId() {
            return id;
        }

        /**
         * Whether a layer bucket lies in [start, end); no range means the whole layer.
         */
        public boolean isInRange(int bucket) {
            if (range == null || range.size() < 2 || range.get(0) == null || range.get(1) == null) {
                return range == null || range.isEmpty();
            }
            return bucket >= range.get(0) && bucket < range.get(1);
        }

        public AbCondition getCondition() {
            return condition;
        }

        /**
         * A closed experiment takes no new users; users kept in it stay, marked INVALID.
         */
        public boolean isClosed() {
            return closed;
        }

        /**
         * Users stay in their group once kept, whatever later changes in config or tags.
         */
        public boolean isKeepHit() {
            return keepHit;
        }

        /**
         * Non-empty: the experiment counts only for users in one of these groups.
         */
        public List<String> getDependGroupTags() {
            return dependGroupTags;
        }

        public List<AbExpGroup> getGroups() {
            return groups;
        }
    }
}
