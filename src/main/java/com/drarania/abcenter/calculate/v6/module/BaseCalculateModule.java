/*
 * Holds the state and helpers shared by the V6 calculation modules: the context, dyeing flag,
 * caller source and ConfigChecker set once in the constructor. calculateIndex turns a module ID
 * plus the device group ID into a stable bucket number. The condition methods decide whether a
 * user's tags satisfy a nested condition. A condition holds groups, a group holds rules, and each
 * level combines its children with AND or OR. The remaining helpers flatten flow domain results
 * into an ID list and expand experiment groups into per-key result entries.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.v6.module.rule.ListRuleMatcher;
import com.drarania.abcenter.calculate.v6.module.rule.RangeRuleMatcher;
import com.drarania.abcenter.calculate.v6.module.rule.StringRuleMatcher;
import com.drarania.abcenter.calculate.v6.module.rule.UserTagRuleMatcher;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;
import com.drarania.abcenter.model.v6.AbExpGroup;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base calculation module
 */
public class BaseCalculateModule {
    private final Context mContext;
    private final boolean isDyeing;
    private final AbCenterHelper.From mFrom;
    /**
     * Every null and empty check in this class goes through this checker, or through the one
     * passed in.
     */
    private final ConfigChecker mConfigChecker;

    public BaseCalculateModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker) {
        this.mContext = context;
        this.isDyeing = isDyeing;
        this.mFrom = from;
        this.mConfigChecker = configChecker;
    }

    public Context getContext() {
        return mContext;
    }

    public AbCenterHelper.From getFrom() {
        return mFrom;
    }

    public boolean isDyeing() {
        return isDyeing;
    }

    public ConfigChecker getConfigChecker() {
        return mConfigChecker;
    }

    /**
     * Calculate the current traffic group ID index
     */
    protected final int calculateIndex(String module_id, int group_size) {
        // Hashes the module ID joined with the group ID and keeps the characters from index 16 on.
        // The same pair always gives the same string, so the same bucket comes back on every call.
        String id = AbCenterUtil.md5(module_id + AbCenterUtil.getGroupId(mContext)).substring(16);
        // The hex string is parsed as a non-negative number, and the decimal round trip yields
        // that same value.
        BigInteger bigInteger = new BigInteger(new BigInteger(id, 16).toString(10));
        // BigInteger.mod throws ArithmeticException when group_size is zero or negative, so
        // callers must pass a positive size.
        BigInteger modResult = bigInteger.mod(new BigInteger(String.valueOf(group_size), 10));
        // The result lies in 0 to group_size - 1, so it fits an int. For example, a parsed value
        // of 1234 with group_size 100 gives index 34.
        return modResult.intValue();
    }

    /**
     * Get all flow domain IDs
     */
    protected List<String> getAllFlowDomainIdList(List<AbResult.AbFlowDomainResult> flowDomainResultList) {
        ConfigChecker configChecker = getConfigChecker();
        List<String> list = new ArrayList<>();

        // Returns an empty list, never null, so callers can test emptiness without a null check.
        if (CheckUtil.isListNullOrEmpty(flowDomainResultList)) {
            return list;
        }

        for (AbResult.AbFlowDomainResult abFlowDomainResult : flowDomainResultList) {
            if (configChecker.checkNull(abFlowDomainResult)) {
                continue;
            }

            // IDs are collected in result order and duplicates are kept. Entries that are null or
            // have an empty ID are dropped.
            for (AbResult.AbFlowDomainResult.AbFlowDomainData abFlowDomainData : abFlowDomainResult.getAbFlowDomainDataList()) {
                if (configChecker.checkNull(abFlowDomainData)) {
                    continue;
                }
                if (configChecker.checkStringNullOrEmpty(abFlowDomainData.getId())) {
                    continue;
                }

                list.add(abFlowDomainData.getId());
            }
        }

        return list;
    }

    /**
     * Returns true when the condition does not match
     */
    protected final boolean isConditionNotMatch(AbCondition abCondition, AbUserTagData abUserTagData) {
        return !isConditionMatch(abCondition, abUserTagData);
    }

    /**
     * A missing condition, or one with no groups, counts as a match, so the item applies to every
     * user.
     */
    private boolean isConditionMatch(AbCondition abCondition, AbUserTagData abUserTagData) {
        if (abCondition == null) {
            return true;
        }

        List<AbCondition.AbConditionGroup> groupList = abCondition.getConditionGroupList();
        if (mConfigChecker.checkListNullOrEmpty(groupList)) {
            return true;
        }

        // And relationship, all conditions must be satisfied
        if (isAnd(abCondition.getConditionGroupType())) {
            for (AbCondition.AbConditionGroup group : groupList) {
                if (!isConditionGroupMatch(group, abUserTagData)) {
                    return false;
                }
            }
            return true;
        }
        // Or relationship, any condition is satisfied
        else {
            // Any type other than "and", including a missing one, is treated as OR. The list is
            // known to be non-empty here, so OR only fails when every group fails.
            for (AbCondition.AbConditionGroup group : groupList) {
                if (isConditionGroupMatch(group, abUserTagData)) {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean isConditionGroupMatch(AbCondition.AbConditionGroup abConditionGroup, AbUserTagData abUserTagData) {
        // A null group counts as a match. Under OR, that alone makes the whole condition match.
        if (mConfigChecker.checkNull(abConditionGroup)) {
            return true;
        }

        List<AbCondition.AbConditionGroup.AbConditionRule> ruleList = abConditionGroup.getConditionRuleList();
        // A group with no rules also matches, like a condition with no groups.
        if (mConfigChecker.checkListNullOrEmpty(ruleList)) {
            return true;
        }

        // And relationship, all conditions must be satisfied
        if (isAnd(abConditionGroup.getConditionType())) {
            for (AbCondition.AbConditionGroup.AbConditionRule rule : ruleList) {
                if (!isConditionRuleMatch(rule, abUserTagData)) {
                    return false;
                }
            }
            return true;
        } else {
            for (AbCondition.AbConditionGroup.AbConditionRule rule : ruleList) {
                if (isConditionRuleMatch(rule, abUserTagData)) {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean isConditionRuleMatch(AbCondition.AbConditionGroup.AbConditionRule abConditionRule, AbUserTagData abUserTagData) {
        // An incomplete rule never matches. Under AND, one such rule fails its whole group.
        if (mConfigChecker.checkNull(abConditionRule)) {
            return false;
        }
        if (mConfigChecker.checkStringNullOrEmpty(abConditionRule.getKey())) {
            return false;
        }
        if (mConfigChecker.checkStringNullOrEmpty(abConditionRule.getRuleType())) {
            return false;
        }
        if (mConfigChecker.checkStringNullOrEmpty(abConditionRule.getOpType())) {
            return false;
        }
        if (mConfigChecker.checkStringNullOrEmpty(abConditionRule.getValueType())) {
            return false;
        }
        if (mConfigChecker.checkNull(abConditionRule.getValue())) {
            return false;
        }

        // Each rule type has its own matcher, built fresh on every call and given the shared
        // checker and the context. Rule types not listed here fall through to false.
        switch (abConditionRule.getRuleType()) {
            // Range (numeric value)
            case "range":
                return new RangeRuleMatcher(mConfigChecker).isRuleMatch(abConditionRule, abUserTagData, mContext);
            // List (numeric value or string)
            case "list":
                return new ListRuleMatcher(mConfigChecker).isRuleMatch(abConditionRule, abUserTagData, mContext);
            // String
            case "string":
                return new StringRuleMatcher(mConfigChecker).isRuleMatch(abConditionRule, abUserTagData, mContext);
            // A custom rule is only evaluated when its value type is "user_tag". Otherwise control
            // leaves the switch and the method returns false.
            case "custom": {
                if (AbCenterUtil.equals("user_tag", abConditionRule.getValueType())) {
                    return new UserTagRuleMatcher(mConfigChecker).isRuleMatch(abConditionRule, abUserTagData, mContext);
                }
            }
        }
        return false;
    }

    /**
     * Only the value "and" selects AND logic. Every other value, including null, gives OR in both
     * places this is used.
     */
    private boolean isAnd(String conditionType) {
        return AbCenterUtil.equals(conditionType, "and");
    }

    /**
     * Returns null for a null or empty map. Otherwise it returns a list, which may be empty if no
     * group yields data, holding every group's entries in the map's iteration order.
     */
    protected List<AbResult.AbResultData> getExpAbResult(Map<String, AbExpGroup> groupMap, ConfigChecker configChecker) {
        if (CheckUtil.isMapNullOrEmpty(groupMap)) {
            return null;
        }

        List<AbResult.AbResultData> list = new ArrayList<>();
        for (AbExpGroup group : groupMap.values()) {
            List<AbResult.AbResultData> data = getExpAbResult(group, configChecker);
            if (CheckUtil.isListNullOrEmpty(data)) {
                continue;
            }
            list.addAll(data);
        }

        return list;
    }

    /**
     * Retrieve experiment group data
     */
    private List<AbResult.AbResultData> getExpAbResult(AbExpGroup abExpGroup, ConfigChecker configChecker) {
        // A null group, empty group data or empty group tag yields null, which the map version
        // skips.
        if (configChecker.checkNull(abExpGroup)) {
            return null;
        }
        if (configChecker.checkMapNullOrEmpty(abExpGroup.getGroupData())) {
            return null;
        }
        if (configChecker.checkStringNullOrEmpty(abExpGroup.getGroupTag())) {
            return null;
        }

        List<AbResult.AbResultData> list = new ArrayList<>();
        // Makes one entry per parameter key, skipping empty keys and null values. Every entry
        // shares the group's tag, dyeing time and status.
        for (String abDataKey : abExpGroup.getGroupData().keySet()) {
            if (configChecker.checkStringNullOrEmpty(abDataKey)) {
                continue;
            }

            Object abDataValue = abExpGroup.getGroupData().get(abDataKey);
            if (configChecker.checkNull(abDataValue)) {
                continue;
            }

            AbResult.AbResultData abResultData = new AbResult.AbResultData();
            abResultData.setDyeingTime(abExpGroup.getDyeingTime());
            // A closed group still yields entries, marked INVALID instead of VALID.
            abResultData.setGroupStatus(abExpGroup.isClosed() ? AbResult.AbGroupStatus.INVALID : AbResult.AbGroupStatus.VALID);
            abResultData.setKey(abDataKey);
            abResultData.setType(AbResult.AbResultType.EXP);
            abResultData.setValue(abDataValue);
            abResultData.setTag(abExpGroup.getGroupTag());
            list.add(abResultData);
        }
        return list;
    }
}
