/*
 * Tests the v6 calculation in AbCenterHelper. Each test builds config JSON as strings, runs
 * calculateAbResult for a user whose only tag is country US, and reads values back from the
 * result's data map. The group and condition helpers assemble country list rules into condition
 * JSON. calculate parses the config and wraps the tags, and value turns a missing key into null.
 * The cases cover flow domains, experiment dependencies and conditions, strategy priority, and/or
 * joining of conditions, and keep-hit marks that hold a user in a group when the config changes.
 */
package com.drarania.abcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AbCenterV6Test {
    /**
     * Template for a list rule that matches when the country tag is in a one-element list; group
     * fills %s with a country code.
     */
    private static final String COUNTRY_RULE = "{\"key\":\"country\",\"rule_type\":\"list\",\"op_type\":\"in\",\"value_type\":\"string\",\"value\":[\"%s\"]}";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private AbResult calculate(AbCenterHelper helper, String json) {
        // Every calculation sees the same tags, so a rule matches only if its list holds US.
        Map<String, Object> tags = new HashMap<>();
        tags.put("country", "US");
        return helper.calculateAbResult(AbConfigV6.getFromJson(json), new AbUserTagData().setOriginAllTagData(tags));
    }

    private AbResult calculate(String json) {
        // Builds a new ABTEST_SDK helper for each call; tests that need marks to carry over pass
        // their own helper to the other overload.
        return calculate(new AbCenterHelper(context, AbCenterHelper.From.ABTEST_SDK), json);
    }

    /**
     * Joins group JSON strings with commas under one group type, e.g. condition("and",
     * group("and", "JP")) gives {"condition_group_type":"and","condition_groups":[<JP group>]}.
     */
    private static String condition(String groupType, String... groups) {
        return "{\"condition_group_type\":\"" + groupType + "\",\"condition_groups\":[" + String.join(",", groups) + "]}";
    }

    /**
     * Builds one condition group from country rules joined by its condition type, so group("or",
     * "JP", "US") matches the US user.
     */
    private static String group(String type, String... countries) {
        StringBuilder rules = new StringBuilder();
        for (String country : countries) {
            // A comma goes before every rule but the first, because the builder is still empty
            // when the first rule is appended.
            rules.append(rules.length() == 0 ? "" : ",").append(String.format(COUNTRY_RULE, country));
        }
        return "{\"condition_type\":\"" + type + "\",\"condition_rules\":[" + rules + "]}";
    }

    /**
     * Returns null both for a key the result lacks and for an entry whose value is null, so
     * callers test presence with != null.
     */
    private static Object value(AbResult result, String key) {
        AbResult.AbResultData data = result.getAllDataMap().get(key);
        return data == null ? null : data.getValue();
    }

    @Test
    public void fiveStepsGiveFlowDomainsExperimentsDependenciesAndStrategies() {
        // fd_root and its child take ratio 1 and fd_off takes ratio 0, so the user is inside
        // fd_root and fd_child only. l1 sits in fd_child and l3 in fd_off. e4 depends on e3's
        // group, and e5 needs country JP.
        AbResult result = calculate("{\"version_code\":9,\"flow_domains\":["
                + "{\"id\":\"fd_root\",\"domain_tag\":\"pm_flow_domain\",\"domain_value\":\"normal\",\"ratio\":1,"
                + "\"children\":[{\"id\":\"fd_child\",\"domain_value\":\"sub\",\"ratio\":1}]},"
                + "{\"id\":\"fd_off\",\"domain_tag\":\"pm_flow_domain\",\"domain_value\":\"baseline\",\"ratio\":0}],"
                + "\"layers\":["
                + "{\"id\":\"l1\",\"flow_domain_id\":\"fd_child\",\"experiments\":[{\"id\":\"e1\",\"range\":[0,100],\"groups\":[{\"group_tag\":\"e1_a\",\"ratio\":1,\"group_data\":{\"color\":\"red\"}}]}]},"
                + "{\"id\":\"l2\",\"experiments\":[{\"id\":\"e2\",\"groups\":[{\"group_tag\":\"e2_a\",\"ratio\":1}]}]},"
                + "{\"id\":\"l3\",\"flow_domain_id\":\"fd_off\",\"experiments\":[{\"id\":\"e3\",\"groups\":[{\"group_tag\":\"e3_a\",\"ratio\":1,\"group_data\":{\"size\":1}}]}]},"
                + "{\"id\":\"l4\",\"experiments\":[{\"id\":\"e4\",\"depend_group_tags\":[\"e3_a\"],\"groups\":[{\"group_tag\":\"e4_a\",\"ratio\":1,\"group_data\":{\"speed\":2}}]}]},"
                + "{\"id\":\"l5\",\"experiments\":[{\"id\":\"e5\",\"condition\":" + condition("and", group("and", "JP")) + ",\"groups\":[{\"group_tag\":\"e5_a\",\"ratio\":1,\"group_data\":{\"hat\":1}}]}]}],"
                + "\"strategies\":["
                + "{\"param_key\":\"color\",\"param_value\":\"blue\",\"priority\":1,\"flow_domain_id\":\"fd_root\"},"
                + "{\"param_key\":\"level\",\"param_value\":5,\"priority\":2,\"flow_domain_id\":\"fd_root\"},"
                + "{\"param_key\":\"level\",\"param_value\":3,\"priority\":1,\"flow_domain_id\":\"fd_root\"},"
                + "{\"param_key\":\"free\",\"param_value\":1,\"priority\":1},"
                + "{\"param_key\":\"off\",\"param_value\":1,\"priority\":1,\"flow_domain_id\":\"fd_off\"}]}");

        assertEquals(9, result.getVersionCode());
        // fd_off is missing because its ratio is 0, and the child's entry follows its root inside
        // the one domain_tag entry.
        assertEquals("[{\"domain_tag\":\"pm_flow_domain\",\"flow_domain_data\":[{\"id\":\"fd_root\",\"domain_value\":\"normal\"},"
                + "{\"id\":\"fd_child\",\"domain_value\":\"sub\"}]}]", result.getFlowDomainResultListString());
        AbResult.AbResultData color = result.getAllDataMap().get("color");
        // The experiment's red wins over the color strategy's blue in fd_root, and the entry keeps
        // the group tag e1_a.
        assertEquals("red", color.getValue());
        assertEquals(AbResult.AbResultType.EXP, color.getType());
        assertEquals("e1_a", color.getTag());
        assertEquals(AbResult.AbGroupStatus.VALID, color.getGroupStatus());
        // Of the two level strategies, priority 1 with value 3 wins over priority 2 with value 5,
        // so the lower number wins. JSON whole numbers come back as Long.
        assertEquals(3L, value(result, "level"));
        assertEquals(AbResult.AbResultType.STRATEGY, result.getAllDataMap().get("level").getType());
        // e3 is outside the flow domain, so e4 that depends on it and e5 whose condition fails are dropped
        assertEquals(Collections.singleton("e2_a"), result.getEmptyExpTagSet());
        // Only color and level remain, so the free strategy without a flow domain and the off
        // strategy in fd_off add no key.
        assertEquals(2, result.getAllDataMap().size());
    }

    @Test
    public void conditionsJoinGroupsAndRulesWithAndOr() {
        // Each row gives the group type, one or more group JSONs, and the expected match as its
        // last element. For example, the first row is US and (JP or US), which is true for a US
        // user.
        String[][] cases = {
                {"and", group("and", "US"), group("or", "JP", "US"), "true"},
                {"and", group("and", "US"), group("and", "JP"), "false"},
                {"or", group("and", "JP"), group("and", "US"), "true"},
                {"or", group("and", "JP"), group("and", "US", "JP"), "false"},
                {"and", group("or", "JP", "FR"), "false"},
                // a rule without its types never matches
                {"and", "{\"condition_type\":\"and\",\"condition_rules\":[{\"key\":\"country\"}]}", "false"},
        };
        for (String[] c : cases) {
            // Drops the group type at the front and the expected flag at the end, leaving only the
            // group JSONs.
            String[] groups = java.util.Arrays.copyOfRange(c, 1, c.length - 1);
            AbResult result = calculate("{\"strategies\":[{\"param_key\":\"k\",\"param_value\":1,\"condition\":" + condition(c[0], groups) + "}]}");
            // The failure message reads like "<g1> and <g2>". The condition matched exactly when
            // strategy k made it into the result.
            assertEquals(String.join(" " + c[0] + " ", groups), Boolean.parseBoolean(c[c.length - 1]), value(result, "k") != null);
        }
        // a null entry among the strategies is skipped
        assertEquals(1L, value(calculate("{\"strategies\":[null,{\"param_key\":\"k\",\"param_value\":1}]}"), "k"));
    }

    /**
     * One keep_hit experiment with two groups. Ratios 1,0 force g_a (red) and 0,1 force g_b
     * (green). The blue strategy is what the user gets when no group applies. extra is spliced in
     * after closed, for example a condition.
     */
    private static String keepHitConfig(int ratioA, int ratioB, boolean closed, String extra) {
        return "{\"layers\":[{\"id\":\"l1\",\"experiments\":[{\"id\":\"e1\",\"keep_hit\":true,\"closed\":" + closed + extra + ",\"groups\":["
                + "{\"group_tag\":\"g_a\",\"ratio\":" + ratioA + ",\"group_data\":{\"color\":\"red\"}},"
                + "{\"group_tag\":\"g_b\",\"ratio\":" + ratioB + ",\"group_data\":{\"color\":\"green\"}}]}]}],"
                + "\"strategies\":[{\"param_key\":\"color\",\"param_value\":\"blue\"}]}";
    }

    @Test
    public void dyedKeepHittingGroupStaysAfterConfigChange() {
        AbCenterHelper helper = new AbCenterHelper(context, AbCenterHelper.From.ABTEST_SDK).setDyeing(true);
        // The changed config moves all weight to g_b and adds a JP condition that the US user
        // fails. Unmarked, it would give blue, as the AD_SDK check at the end shows.
        String changed = keepHitConfig(0, 1, false, ",\"condition\":" + condition("and", group("and", "JP")));
        // Ratios 1,0 put the user in g_a first.
        assertEquals("red", value(calculate(helper, keepHitConfig(1, 0, false, "")), "color"));
        // not dyed yet: the change moves the user
        assertEquals("green", value(calculate(helper, keepHitConfig(0, 1, false, "")), "color"));

        // Marks g_a for color as valid, which dyes the kept group.
        helper.markKeepHittingDyeing("color", "g_a", AbResult.AbGroupStatus.VALID);
        // A new helper still finds the mark, and red survives both the moved ratio and the failing
        // condition.
        AbResult result = calculate(new AbCenterHelper(context, AbCenterHelper.From.ABTEST_SDK).setDyeing(true), changed);
        assertEquals("red", value(result, "color"));
        assertNotNull(result.getAllDataMap().get("color").getDyeingTime());
        // Closing the experiment keeps the entry but turns its group status to INVALID.
        AbResult closed = calculate(helper, keepHitConfig(0, 1, true, ""));
        assertEquals(AbResult.AbGroupStatus.INVALID, closed.getAllDataMap().get("color").getGroupStatus());
        // the kept key is left out of strategies, and the marks are the A/B SDK's own
        assertNull(value(calculate(helper, "{\"strategies\":[{\"param_key\":\"color\",\"param_value\":\"blue\"}]}"), "color"));
        // Under AD_SDK the same changed config ignores the ABTEST_SDK mark, so it falls through to
        // the blue strategy.
        assertEquals("blue", value(calculate(new AbCenterHelper(context, AbCenterHelper.From.AD_SDK), changed), "color"));
    }

    @Test
    public void withoutDyeingAKeepHittingGroupIsKeptWhenHit() {
        AbCenterHelper helper = new AbCenterHelper(context, AbCenterHelper.From.ABTEST_SDK);
        // only open experiment groups are marked
        helper.markKeepHittingDyeing("color", "g_b", AbResult.AbGroupStatus.UNKNOWN);
        // The UNKNOWN mark on g_b is ignored. Without dyeing, the g_a hit by the 1,0 run is then
        // kept, so the 0,1 run still gives red.
        assertEquals("red", value(calculate(helper, keepHitConfig(1, 0, false, "")), "color"));
        assertEquals("red", value(calculate(helper, keepHitConfig(0, 1, false, "")), "color"));
    }
}
