package com.drarania.abcenter.calculate.v6.module.rule;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;

import java.util.List;

/**
 * rule_type "list": value is a list of texts or numbers; op_type "in" (the user's value, or any of
 * a multi-value tag, is listed) or "not_in". Case is ignored, and 3 equals "3".
 */
public class ListRuleMatcher extends BaseRuleMatcher {

    public ListRuleMatcher(ConfigChecker configChecker) {
        super(configChecker);
    }

    @Override
    public boolean isRuleMatch(AbCondition.AbConditionGroup.AbConditionRule rule, AbUserTagData abUserTagData, Context context) {
        List<String> userValues = toTextList(getUserValue(rule.getKey(), abUserTagData, context));
        if (userValues.isEmpty()) {
            return false;
        }
        List<String> values = toTextList(rule.getValue());
        boolean in = false;
        for (String userValue : userValues) {
            in |= values.contains(userValue);
        }
        return isInMatch(rule.getOpType(), in);
    }
}
