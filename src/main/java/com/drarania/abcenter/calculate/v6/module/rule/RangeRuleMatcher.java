package com.drarania.abcenter.calculate.v6.module.rule;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;

import java.util.List;

/**
 * rule_type "range": value [min, max] (both included, null for an open end), or a list of such
 * ranges; op_type "in" or "not_in". The user's number is the raw value behind the tag when it has
 * one (e.g. RAM in MB), else the tag read as a number.
 */
public class RangeRuleMatcher extends BaseRuleMatcher {

    public RangeRuleMatcher(ConfigChecker configChecker) {
        super(configChecker);
    }

    @Override
    public boolean isRuleMatch(AbCondition.AbConditionGroup.AbConditionRule rule, AbUserTagData abUserTagData, Context context) {
        Object raw = abUserTagData == null ? null : abUserTagData.getOriginTagData().get(rule.getKey());
        Double number = toNumber(raw);
        if (number == null) {
            number = toNumber(getUserValue(rule.getKey(), abUserTagData, context));
        }
        if (number == null || !(rule.getValue() instanceof List)) {
            return false;
        }
        return isInMatch(rule.getOpType(), isInRanges(number, (List<?>) rule.getValue()));
    }

    /**
     * [min, max] or [[min, max], ...]: whether the number lies in any of them.
     */
    public static boolean isInRanges(double number, List<?> ranges) {
        if (ranges == null || ranges.isEmpty()) {
            return false;
        }
        if (!(ranges.get(0) instanceof List)) {
            return isInRange(number, ranges);
        }
        for (Object range : ranges) {
            if (range instanceof List && isInRange(number, (List<?>) range)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInRange(double number, List<?> range) {
        if (range.size() < 2) {
            return false;
        }
        Double min = toNumber(range.get(0));
        Double max = toNumber(range.get(1));
        return (min == null || number >= min) && (max == null || number <= max);
    }
}
