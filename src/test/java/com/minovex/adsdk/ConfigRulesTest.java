/*
 * Robolectric tests of how ad configs are judged and chosen. Each test reads the bundled asset
 * config, changes a copy, and then either hands it to CheckAdConfig or saves it where
 * LocalConfigProcessor looks for a saved config. localResult then asks a new processor which
 * config wins and what the A/B grouping picked.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.core.config.CheckAdConfig;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.processor.LocalConfigProcessor;
import com.minovex.adsdk.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    /**
     * A started activity used as the context for assets, the local file and the A/B helpers in
     * every test of this class.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private JSONObject bundled() throws Exception {
        return new JSONObject(FileUtils.readAssetFileContent(activity, "minovex_ad_config.json"));
    }

    /**
     * Passes only when checkAssetsConfig throws IllegalArgumentException with the field name in
     * its message. fail(field) throws an AssertionError, which the catch does not take, so a
     * config that passes the checks fails the test under that field's name.
     */
    private static void assertRejected(JSONObject config, String field) {
        try {
            CheckAdConfig.checkAssetsConfig(AdConfig.getFromJson(config.toString()));
            fail(field);
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(field));
        }
    }

    /**
     * Builds a new processor on each call, with empty user tag data. Each result therefore
     * reflects the saved file and the A/B group id as they are at that moment.
     */
    private AdConfigResult localResult() {
        return new LocalConfigProcessor(new AdInitParameter(activity), new AbCenterHelper(activity, AbCenterHelper.From.AD_SDK))
                .getAdConfigResult(new AbUserTagData());
    }

    @Test
    public void checksRejectConfigsThatCannotRun() throws Exception {
        // The unchanged asset must pass first; otherwise the rejections below would prove nothing.
        assertNotNull(CheckAdConfig.checkAssetsConfig(AdConfig.getFromJson(bundled().toString())));
        JSONObject config = bundled();
        config.remove("networkConfig");
        assertRejected(config, "networkConfig");
        config = bundled();
        // A price of 0 on the first option unit of the first strategy's plan must be rejected.
        config.getJSONArray("strategyList").getJSONObject(0).getJSONObject("plan")
                .getJSONArray("optionAdUnits").getJSONObject(0).put("price", 0);
        assertRejected(config, "price");
        // every placement needs a global experiment of the normal flow domain
        config = bundled();
        // Turning the second A/B param's first flow domain into the "algorithm" domain must be
        // rejected, and the error names the placement, reward_main.
        config.getJSONObject("abTestParams").getJSONArray("params").getJSONObject(1).getJSONObject("boundary")
                .getJSONArray("flow_domains").getJSONObject(0).put("domain_tag_value", new org.json.JSONArray().put("algorithm"));
        assertRejected(config, "reward_main");
    }

    @Test
    public void savedConfigIsUsedOnlyWhenNotOlderAndComplete() throws Exception {
        // The processor is only used for its local file path, so it gets no AbCenterHelper.
        AdTestSupport.enterFlowDomain(activity, "normal");
        LocalConfigProcessor processor = new LocalConfigProcessor(new AdInitParameter(activity), null);
        JSONObject saved = bundled();
        saved.put("versionCode", 0);
        FileUtils.saveLocalFile(processor.getLocalFile(), saved.toString());
        // A saved versionCode of 0 loses to the bundled asset, whose version this assert expects
        // to be 1.
        assertEquals(1, localResult().getVersionCode());

        saved.put("versionCode", 5);
        FileUtils.saveLocalFile(processor.getLocalFile(), saved.toString());
        // A saved version of 5 is newer, so the saved config is used.
        assertEquals(5, localResult().getVersionCode());

        // a saved config whose A/B result leaves a placement out gives way to the bundled one
        saved.getJSONObject("abTestParams").getJSONArray("params").remove(1);
        FileUtils.saveLocalFile(processor.getLocalFile(), saved.toString());
        // The saved version is still 5, but with the second A/B param gone the bundled version 1
        // is used again.
        assertEquals(1, localResult().getVersionCode());
    }

    @Test
    public void eachUserKeepsOneOfTheExperimentsStrategies() {
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            // Each pass makes the device a new user in group-0 to group-19, with no country.
            AbCenterUtil.setGroupIdAndCountry(activity, "group-" + i, null);
            String strategies = localResult().getAllStrategy();
            // Asking twice for the same user must give the same strategies.
            assertEquals(strategies, localResult().getAllStrategy());
            picked.add(strategies.split(",")[0]);
        }
        // Across the 20 users, the first strategy is always one of the two and both occur.
        assertEquals(Set.of("s_inter_a", "s_inter_b"), picked);
        assertNotEquals("", localResult().getAllTag());
    }
}
