/*
 * Runs each rule matcher (range, list, string and user-tag) on one fixed user. check parses a
 * single rule from JSON with the shared Gson and calls isRuleMatch, putting key, op and value in
 * the failure message. user supplies processed tags and an origin map of raw values, such as
 * device_ram in MB. The cases cover each op, case handling, missing keys and unknown ops, plus a
 * country set through AbCenterUtil that wins over the tag.
 */
package com.drarania.abcenter.calculate.v6.module.rule;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;
import com.drarania.abcenter.util.AbCenterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RuleMatcherTest {
    /**
     * One checker built with 1 and ABTEST_SDK is shared by every matcher under test.
     */
    private final ConfigChecker checker = new ConfigChecker(1, AbCenterHelper.From.ABTEST_SDK);
    private final Context context = RuntimeEnvironment.getApplication();

    private static AbUserTagData user() {
        Map<String, Object> tags = new HashMap<>();
        // Lower-case "us" still matches the rule list ["US","CA"], so list matching ignores case.
        tags.put("country", "us");
        tags.put("device_ram", "3G");
        tags.put("living_days", 5L);
        tags.put("level", 3.0);
        tags.put("local", Arrays.asList("a", "b"));
        tags.put("media_source", "Facebook Ads");
        tags.put("server_tags", Arrays.asList("vip", "whale"));
        Map<String, Object> origin = new HashMap<>();
        // Raw RAM of 3072 MB beside the "3G" tag; range rules compare against this number.
        origin.put("device_ram", 3072.0);
        return new AbUserTagData().setOriginAllTagData(tags).setOriginTagData(origin);
    }

    private void check(BaseRuleMatcher matcher, boolean expected, String key, String op, String value) {
        // The rule has no rule_type or value_type, because each test picks its matcher class
        // directly.
        AbCondition.AbConditionGroup.AbConditionRule rule = AbCenterUtil.getGson().fromJson("{\"key\":\"" + key
                + "\",\"op_type\":\"" + op + "\",\"value\":" + value + "}", AbCondition.AbConditionGroup.AbConditionRule.class);
        assertEquals(key + " " + op + " " + value, expected, matcher.isRuleMatch(rule, user(), context));
    }

    @Test
    public void rangeRules() {
        RangeRuleMatcher m = new RangeRuleMatcher(checker);
        // the raw RAM in MB is read, not the "3G" tag
        check(m, true, "device_ram", "in", "[2048,4096]");
        check(m, false, "device_ram", "not_in", "[2048,4096]");
        // A list of ranges matches if any one does. 3072 falls in [3072,null], so the lower bound
        // is inclusive and null leaves the top open.
        check(m, true, "device_ram", "in", "[[0,1024],[3072,null]]");
        check(m, true, "living_days", "in", "[5,7]");
        // 5 lies below 6, so not_in the open range [6,null] holds.
        check(m, true, "living_days", "not_in", "[6,null]");
        // A missing key fails even for not_in.
        check(m, false, "missing", "not_in", "[0,1]");
        // An op the matcher does not know never matches.
        check(m, false, "living_days", "between", "[0,9]");
    }

    @Test
    public void listRules() {
        ListRuleMatcher m = new ListRuleMatcher(checker);
        check(m, true, "country", "in", "[\"US\",\"CA\"]");
        check(m, false, "country", "not_in", "[\"US\",\"CA\"]");
        check(m, true, "local", "in", "[\"b\"]");
        // The double 3.0 matches the string "3" in the list.
        check(m, true, "level", "in", "[\"3\",4]");
        check(m, true, "level", "not_in", "[4]");
        // As with ranges, a missing key fails not_in.
        check(m, false, "missing", "not_in", "[\"x\"]");
    }

    @Test
    public void stringRules() {
        StringRuleMatcher m = new StringRuleMatcher(checker);
        // equal ignores case: "Facebook Ads" equals "facebook ads".
        check(m, true, "media_source", "equal", "\"facebook ads\"");
        check(m, false, "media_source", "not_equal", "\"Facebook Ads\"");
        check(m, true, "media_source", "contains", "\"book\"");
        check(m, false, "media_source", "not_contains", "\"book\"");
        // start_with and end_with ignore case too: "face" and "ads" match "Facebook Ads".
        check(m, true, "media_source", "start_with", "\"face\"");
        check(m, true, "media_source", "end_with", "\"ads\"");
        // like is not a string op here, so it never matches.
        check(m, false, "media_source", "like", "\"ads\"");
        check(m, false, "missing", "not_equal", "\"x\"");
    }

    @Test
    public void userTagRules() {
        UserTagRuleMatcher m = new UserTagRuleMatcher(checker);
        check(m, true, "server_tags", "contain_any", "[\"vip\",\"x\"]");
        check(m, false, "server_tags", "contain_all", "[\"vip\",\"x\"]");
        // contain_all does not care about order.
        check(m, true, "server_tags", "contain_all", "[\"whale\",\"vip\"]");
        check(m, false, "server_tags", "not_contain", "[\"vip\"]");
        // Unlike the other matchers, not_contain holds when the tag is missing, while contain_any
        // does not.
        check(m, true, "missing", "not_contain", "[\"vip\"]");
        check(m, false, "missing", "contain_any", "[\"vip\"]");
    }

    @Test
    public void countryIsTheOneTheGameSetNotTheTag() {
        // Sets the country to XX with no group id. The rule's lower-case "xx" then matches, though
        // the user's tag says us.
        AbCenterUtil.setGroupIdAndCountry(context, null, "XX");
        AbCondition.AbConditionGroup.AbConditionRule rule = AbCenterUtil.getGson().fromJson(
                "{\"key\":\"country\",\"op_type\":\"in\",\"value\":[\"xx\"]}", AbCondition.AbConditionGroup.AbConditionRule.class);
        assertEquals(true, new ListRuleMatcher(checker).isRuleMatch(rule, user(), context));
    }
}
