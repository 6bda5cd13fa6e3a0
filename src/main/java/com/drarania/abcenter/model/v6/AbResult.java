package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Result of a calculation: every parameter (key to AbResultData), the tags of hit groups that carry
 * no parameter, and the hit flow domains. Collections are never null.
 */
public class AbResult {
    @SerializedName("version_code")
    private long versionCode;
    @SerializedName("all_data")
    private Map<String, AbResultData> allDataMap = new HashMap<>();
    @SerializedName("empty_exp_tags")
    private Set<String> emptyExpTagSet = new HashSet<>();
    @SerializedName("flow_domain_results")
    private List<AbFlowDomainResult> flowDomainResultList = new ArrayList<>();

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public Map<String, AbResultData> getAllDataMap() {
        return allDataMap;
    }

    public void setAllDataMap(Map<String, AbResultData> allDataMap) {
        this.allDataMap = allDataMap == null ? new HashMap<>() : allDataMap;
    }

    public Set<String> getEmptyExpTagSet() {
        return emptyExpTagSet;
    }

    public void setEmptyExpTagSet(Set<String> emptyExpTagSet) {
        this.emptyExpTagSet = emptyExpTagSet == null ? new HashSet<>() : emptyExpTagSet;
    }

    public List<AbFlowDomainResult> getFlowDomainResultList() {
        return flowDomainResultList;
    }

    public void setFlowDomainResultList(List<AbFlowDomainResult> flowDomainResultList) {
        this.flowDomainResultList = flowDomainResultList == null ? new ArrayList<>() : flowDomainResultList;
    }

    /**
     * The flow domain results as JSON, to compare two results and for logs.
     */
    public String getFlowDomainResultListString() {
        return AbCenterUtil.toJsonString(flowDomainResultList);
    }

    public enum AbResultType {
        EXP, STRATEGY
    }

    /**
     * VALID: an open experiment group; INVALID: a closed one still kept; UNKNOWN: v5 and strategies.
     */
    public enum AbGroupStatus {
        VALID, INVALID, UNKNOWN
    }

    public static class AbResultData {
        private String key;
        private Object value;
        private AbResultType type;
        private String tag;
        @SerializedName("group_status")
        private AbGroupStatus groupStatus = AbGroupStatus.UNKNOWN;
        @SerializedName("dyeing_time")
        private String dyeingTime;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public AbResultType getType() {
            return type;
        }

        public void setType(AbResultType type) {
            this.type = type;
        }

        /**
         * The group tag of an experiment value; null for a strategy.
         */
        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public AbGroupStatus getGroupStatus() {
            return groupStatus;
        }

        public void setGroupStatus(AbGroupStatus groupStatus) {
            this.groupStatus = groupStatus;
        }

        /**
         * When a keep-hitting group was first kept (ms as text); null otherwise.
         */
        public String getDyeingTime() {
            return dyeingTime;
        }

        public void setDyeingTime(String dyeingTime) {
            this.dyeingTime = dyeingTime;
        }
    }

    /**
     * One flow domain tag (e.g. "pm_flow_domain") and the chain of domains hit under it, root first.
     */
    public static class AbFlowDomainResult {
        @SerializedName("domain_tag")
        private String domainTag;
        @SerializedName("flow_domain_data")
        private List<AbFlowDomainData> abFlowDomainDataList = new ArrayList<>();

        public AbFlowDomainResult(String domainTag) {
            this.domainTag = domainTag;
        }

        public String getDomainTag() {
            return domainTag;
        }

        public List<AbFlowDomainData> getAbFlowDomainDataList() {
            return abFlowDomainDataList;
        }

        public static class AbFlowDomainData {
            private String id;
            @SerializedName("domain_value")
            private String domainValue;

            public AbFlowDomainData(String id, String domainValue) {
                this.id = id;
                this.domainValue = domainValue;
            }

            public String getId() {
                return id;
            }

            public String getDomainValue() {
                return domainValue;
            }
        }
    }
}
