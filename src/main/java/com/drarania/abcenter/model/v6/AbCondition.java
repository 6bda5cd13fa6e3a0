/*
 * Gson data holders for a v6 user-tag condition: a condition holds groups, and each group holds
 * rules. The fields are filled from config JSON through their SerializedName names, and only
 * getters are offered, so nothing here changes a condition after it is read.
 */
package com.drarania.abcenter.model.v6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A condition on user tags: groups joined by condition_group_type, rules in a group joined by
 * condition_type ("and"; anything else is "or"). Example:
 * {"condition_group_type":"and","condition_groups":[{"condition_type":"or","condition_rules":[
 * {"key":"country","rule_type":"list","op_type":"in","value_type":"string","value":["US"]}]}]}
 */
public class AbCondition {
    /**
     * Null when the JSON leaves it out.
     */
    @SerializedName("condition_group_type")
    private String conditionGroupType;
    /**
     * Null when the JSON has no condition_groups.
     */
    @SerializedName("condition_groups")
    private List<AbConditionGroup> conditionGroupList;

    public String getConditionGroupType() {
        return conditionGroupType;
    }

    public List<AbConditionGroup> getConditionGroupList() {
        return conditionGroupList;
    }

    public static class AbConditionGroup {
        @SerializedName("condition_type")
        private String conditionType;
        @SerializedName("condition_rules")
        private List<AbConditionRule> conditionRuleList;

        public String getConditionType() {
            return conditionType;
        }

        public List<AbConditionRule> getConditionRuleList() {
            return conditionRuleList;
        }

        /**
         * rule_type: range, list, string or custom (with value_type user_tag); op_type: see the
         * matchers in calculate.v6.module.rule.
         */
        public static class AbConditionRule {
            /**
             * The user tag the rule reads; it has no SerializedName, so its JSON name is "key".
             */
            private String key;
            @SerializedName("rule_type")
            private String ruleType;
            @SerializedName("op_type")
            private String opType;
            @SerializedName("value_type")
            private String valueType;
            /**
             * Typed Object because its shape follows rule_type: with AbCenterUtil's Gson, a JSON
             * array becomes a List, an object a Map, a whole number a Long and any other number a
             * Double.
             */
            private Object value;

            public String getKey() {
                return key;
            }

            public String getRuleType() {
                return ruleType;
            }

            public String getOpType() {
                return opType;
            }

            public String getValueType() {
                return valueType;
            }

            public Object getValue() {
                return value;
            }
        }
    }
}
