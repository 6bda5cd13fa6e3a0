/*
 * Matches a "string" rule by normalising the user's value and the rule's text to lower-case plain
 * text and comparing them with the operator named by op_type.
 */
package com.drarania.abcenter.calculate.v6.module.rule;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;

/**
 * rule_type "string": op_type "equal", "not_equal", "contains", "not_contains", "start_with" or
 * "end_with" between the user's value and the rule's text, case ignored.
 */
public class StringRuleMatcher extends BaseRuleMatcher {

    public StringRuleMatcher(ConfigChecker configChecker) {
        super(configChecker);
    }

    @Override
    public boolean isRuleMatch(AbCondition.AbConditionGroup.AbConditionRule rule, AbUserTagData abUserTagData, Context context) {
        Object userValue = getUserValue(rule.getKey(), abUserTagData, context);
        // A user without the tag fails every operator, "not_equal" and "not_contains" included.
        if (userValue == null) {
            return false;
        }
        // toText also turns numbers into plain form, so a user value of 3.0 equals a rule text of
        // "3".
        String user = toText(userValue);
        String value = toText(rule.getValue());
        switch (rule.getOpType()) {
            case "equal":
                return user.equals(value);
            case "not_equal":
                return !user.equals(value);
            case "contains":
                // An empty rule text is contained in every user text, and every user text also
                // starts and ends with it.
                return user.contains(value);
            case "not_contains":
                return !user.contains(value);
            case "start_with":
                return user.startsWith(value);
            case "end_with":
                return user.endsWith(value);
            // An unknown op_type matches nothing.
            default:
                return false;
        }
    }
}
