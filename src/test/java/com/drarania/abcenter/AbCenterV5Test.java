/*
 * Robolectric tests of AbCenterHelper's v5 A/B calculation. Each test parses an inline JSON config
 * with AbConfigV5.getFromJson, builds user tags with user(), and checks what calculateAbResult and
 * calculateFlowDomain return. One test covers the boundary filters field by field, one covers a
 * layer that splits traffic and keeps each user's group stable, and one covers flow-domain draws
 * and groups that lack a value or a tag.
 */
package com.drarania.abcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.util.AbCenterUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AbCenterV5Test {
    /**
     * Flow-domain assignment passed to calculateAbResult, so that the boundary's flow_domains
     * condition (mo_flow_domain in ["normal"]) is met.
     */
    private static final Map<String, String> NORMAL = Collections.singletonMap("mo_flow_domain", "normal");
    private Context context;
    private AbCenterHelper helper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A new helper is built before each test, with AD_SDK as its origin.
        helper = new AbCenterHelper(context, AbCenterHelper.From.AD_SDK);
    }

    private static AbConfigV5 config(String json) throws Exception {
        return AbConfigV5.getFromJson(new JSONObject(json));
    }

    /**
     * Arguments are key, value pairs. First install time 2000 and first app version "1.2.0" are
     * fixed, so the boundary's create_dt 1000 and first_app_version_num "1.1" pass by default.
     */
    private static AbUserTagData user(Object... keyValues) {
        Map<String, Object> tags = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            tags.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new AbUserTagData().setOriginAllTagData(tags).setFirstAppVersion("1.2.0").setFirstInstallTime(2000);
    }

    @Test
    public void experimentAppliesOnlyInsideEveryBoundaryField() throws Exception {
        AbConfigV5 config = config("{\"version_code\":7,\"params\":[{\"key\":\"inter\",\"boundary\":{"
                + "\"countries\":[\"US\"],\"has_ad_identify\":\"true\",\"device_category\":[\"phone\"],"
                + "\"media_source\":[\"ads\"],\"campaign_id\":[\"c1\"],\"living_days_range\":[[0,7]],"
                + "\"os_version_range\":[[10,null]],\"device_ram_type_range\":[[2,4]],\"device_resolution_type\":[\"hd\"],"
                + "\"create_dt\":1000,\"first_app_version_num\":\"1.1\","
                + "\"user_tags\":[{\"condition_groups\":[{\"condition_rules\":[{\"key\":\"vip\",\"rule_type\":\"string\",\"op_type\":\"equal\",\"value_type\":\"string\",\"value\":\"yes\"}]}]}],"
                + "\"flow_domains\":[{\"domain_tag\":\"mo_flow_domain\",\"domain_tag_value\":[\"normal\"]}]},"
                + "\"groups\":[{\"tag\":\"101_a\",\"value\":\"s1\",\"ratio\":1}]}]}");
        // Each value sits inside its field: living_days 3 within [0,7], os_version "13" above 10
        // with no upper limit, device_ram "4G" within [2,4]. "Phone" against "phone" must also
        // match for the first assert to hold.
        Object[] inside = {"has_ad_identify", true, "device_category", "Phone", "media_source", "ads",
                "campaign_id", "c1", "living_days", 3, "os_version", "13", "device_ram", "4G", "device_resolution_type", "hd", "vip", "yes"};

        AbFinalData result = helper.calculateAbResult(config, user(inside), NORMAL);
        assertEquals("s1", result.getData().get("inter"));
        // The tag conf maps the chosen group's tag 101_a to the parameter keys that group set.
        assertEquals(Collections.singletonMap("101_a", Collections.singletonList("inter")), result.getAbTestTagConf());
        assertEquals(7, result.getVersionCode());

        // each field in turn set outside the boundary
        for (int i = 0; i < inside.length; i += 2) {
            Object[] outside = inside.clone();
            // Booleans become false, Integers become 30 (past the 7 of living_days), and strings
            // become "9" (e.g. os_version 9 is below 10). Any single such change must empty the
            // result.
            outside[i + 1] = outside[i + 1] instanceof Boolean ? false : outside[i + 1] instanceof Integer ? 30 : "9";
            assertTrue((String) inside[i], helper.calculateAbResult(config, user(outside), NORMAL).getData().isEmpty());
        }
        // An install time of 500 is before create_dt 1000, version 1.0.9 is below 1.1, and
        // "algorithm" is not among the allowed flow domains.
        assertTrue(helper.calculateAbResult(config, user(inside).setFirstInstallTime(500), NORMAL).getData().isEmpty());
        assertTrue(helper.calculateAbResult(config, user(inside).setFirstAppVersion("1.0.9"), NORMAL).getData().isEmpty());
        assertTrue(helper.calculateAbResult(config, user(inside), Collections.singletonMap("mo_flow_domain", "algorithm")).getData().isEmpty());
    }

    @Test
    public void experimentsOfOneLayerShareItsTrafficAndEachUserKeepsHisGroup() throws Exception {
        // Layer l1 has 100 slots: e1 takes range 0 to 50 with one group, and e2 takes 50 to 100
        // split evenly between b1 and b2.
        AbConfigV5 config = config("{\"layers\":[{\"id\":\"l1\",\"size\":100}],\"params\":["
                + "{\"key\":\"k\",\"id\":\"e1\",\"layer_id\":\"l1\",\"range\":[0,50],\"groups\":[{\"tag\":\"a\",\"value\":\"A\",\"ratio\":1}]},"
                + "{\"key\":\"k\",\"id\":\"e2\",\"layer_id\":\"l1\",\"range\":[50,100],\"groups\":["
                + "{\"tag\":\"b1\",\"value\":\"B1\",\"ratio\":1},{\"tag\":\"b2\",\"value\":\"B2\",\"ratio\":1}]}]}");
        Set<Object> seen = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            // A different user id on each pass moves the user to another slot; the country
            // argument is null.
            AbCenterUtil.setGroupIdAndCountry(context, "user-" + i, null);
            AbFinalData first = helper.calculateAbResult(config, user());
            AbFinalData second = helper.calculateAbResult(config, user());
            // Both experiments set key k, yet only the one whose range holds the user applies, and
            // a repeat call gives identical JSON.
            assertEquals(1, first.getData().size());
            assertEquals(first.toJson(), second.toJson());
            seen.add(first.getData().get("k"));
        }
        // These 40 ids must between them reach all three values, so the assertion depends on how
        // these ids fall across the slots.
        assertEquals(new HashSet<>(Arrays.asList("A", "B1", "B2")), seen);
    }

    @Test
    public void flowDomainsAndTagsWithoutParameters() throws Exception {
        // Ratios 0 and 5 mean "normal" is never drawn, so every user gets "algorithm".
        AbConfigV5 config = config("{\"flow_domain_params\":[{\"domain_tag\":\"mo_flow_domain\",\"values\":["
                + "{\"value\":\"normal\",\"ratio\":0},{\"value\":\"algorithm\",\"ratio\":5}]}],\"params\":["
                + "{\"key\":\"empty\",\"groups\":[{\"tag\":\"e_a\",\"ratio\":1}]},"
                + "{\"key\":\"plain\",\"groups\":[{\"value\":3,\"ratio\":1}]}]}");
        assertEquals(Collections.singletonMap("mo_flow_domain", "algorithm"), helper.calculateFlowDomain(config, user()));
        // A config without flow_domain_params gives null, not an empty map.
        assertNull(helper.calculateFlowDomain(config("{\"params\":[]}"), user()));

        AbFinalData result = helper.calculateAbResult(config, user());
        // A group with no value sets no parameter, and the numeric value 3 comes back as a Long.
        assertEquals(Collections.singletonMap("plain", 3L), result.getData());
        assertTrue(result.getAbTestTagConf().isEmpty());
        // Tag e_a belongs to a group without a value, so it is reported among the empty test tags
        // rather than in the tag conf.
        assertEquals(Collections.singleton("e_a"), result.getEmptyTestTagConf());
    }
}
