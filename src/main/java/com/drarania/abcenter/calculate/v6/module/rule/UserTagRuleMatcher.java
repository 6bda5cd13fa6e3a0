package com.drarania.abcenter.calculate.v6.module.rule;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;

import java.util.List;

/**
 * rule_type "custom" with value_type "user_tag": the key names a multi-value tag (local or server
 * tags) and value lists tag names; op_type "contain_any", "contain_all" or "not_contain" (none of
 * them). A user without the tag has none of them, so only "not_contain" matches.
 */
public class UserTagRuleMatcher extends BaseRuleMatcher {

    public UserTagRuleMatcher(ConfigChecker configChecker) {
        super(configChecker);
    }

    @Override
    public boolean isRuleMatch(AbCondition.AbConditionGroup.AbConditionRule rule, AbUserTagData abUserTagData, Context context) {
        List<String> userTags = toTextList(getUserValue(rule.getKey(), abUserTagData, context));
        List<String> tags = toTextList(rule.getValue());
        if (tags.isEmpty()) {
            return false;
        }
        int count = 0;
        for (String tag : tags) {
            if (userTags.contains(tag)) {
                count++;
            }
        }
        switch (rule.getOpType()) {
            case "contain_any":
                return count > 0;
            case "contain_all":
                return count == tags.size();
            case "not_contain":
                return count == 0;
            default:
                return false;
        }
    }
}
