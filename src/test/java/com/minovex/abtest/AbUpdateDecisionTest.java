/*
 * Exercises the checks that decide when the A/B result is worked out again. A user-tag change
 * counts only if the v5 config reads that tag. A saved bundled config counts only if it is newer
 * than what was applied. A remote config counts only if it changes the result. Every processor is
 * built from the AbInitParams and AbCenterHelper made in setUp, and the tests rely on a result
 * calculated by one processor being seen by the others. The tags and coinReward helpers build the
 * inputs inline.
 */
package com.minovex.abtest;

import static com.drarania.usertag.UserTagTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.business.result.AbResultManager;
import com.minovex.abtest.business.result.provider.v5.config.LocalConfigMergeProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.LocalResultProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.RemoteConfigMergeProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.UserTagAreaChangeProcessorV5;
import com.minovex.abtest.business.result.provider.v6.AbResultProviderV6;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AbUpdateDecisionTest {
    private Context context;
    private AbInitParams params;
    private AbCenterHelper helper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        params = new AbInitParams().setContext(context).setProductionId("yarn_match3d");
        helper = new AbCenterHelper(context, AbCenterHelper.From.ABTEST_SDK);
    }

    /**
     * Arguments come as key, value pairs: tags("pay_level", "high") gives {pay_level=high}, and no
     * arguments give an empty map. An odd count throws on the last key.
     */
    private static AbUserTagData tags(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return new AbUserTagData().setOriginAllTagData(map);
    }

    /**
     * A config part ("v5" or "v6") that sets coin_reward, as {"v5": {...}} or with the other part.
     */
    private static String coinReward(int versionCode, int coins, String... parts) {
        // For example, coinReward(3, 150, "v5") builds
        // {"v5":{"version_code":3,"params":[{"key":"coin_reward","groups":[{"value":150,"ratio":100}]}]}}.
        List<String> items = new ArrayList<>();
        for (String part : parts) {
            // Any part other than "v5" gets the v6 strategies form.
            items.add("\"" + part + "\":{\"version_code\":" + versionCode + (part.equals("v5")
                    ? ",\"params\":[{\"key\":\"coin_reward\",\"groups\":[{\"value\":" + coins + ",\"ratio\":100}]}]}"
                    : ",\"strategies\":[{\"param_key\":\"coin_reward\",\"param_value\":" + coins + ",\"priority\":1}]}"));
        }
        // Passing both "v5" and "v6" joins the two parts with a comma into one config.
        return "{" + String.join(",", items) + "}";
    }

    @Test
    public void v5IsCalculatedAgainOnlyWhenATagItsConfigUsesChanges() {
        UserTagAreaChangeProcessorV5 area = new UserTagAreaChangeProcessorV5(params, helper);
        // Before any result has been calculated, no change is reported.
        assertFalse(area.isConfigUserTagAreaChange(tags("pay_level", "none")));
        new LocalResultProcessorV5(params, helper).calculateAbResult(tags("pay_level", "none"));
        // Adding favorite_mode is not a change, since the config does not read it.
        assertFalse(area.isConfigUserTagAreaChange(tags("pay_level", "none", "favorite_mode", "relax")));
        // pay_level moving from none to high is a change.
        assertTrue(area.isConfigUserTagAreaChange(tags("pay_level", "high")));
        // Recalculating stores the result for pay_level high, with hint_count 5, so the same tags
        // no longer count as a change.
        assertEquals(5L, area.calculateAbResult(tags("pay_level", "high")).getData().get("hint_count"));
        assertFalse(area.isConfigUserTagAreaChange(tags("pay_level", "high")));
    }

    @Test
    public void aNewerBundledConfigReplacesTheSavedOneOnceAndAnOlderOneKeepsTheRemote() {
        AbUserTagData tags = tags();
        LocalConfigMergeProcessorV5 merge = new LocalConfigMergeProcessorV5(params, helper);
        RemoteConfigMergeProcessorV5 remote = new RemoteConfigMergeProcessorV5(params, helper);
        AbResultProviderV6 v6 = new AbResultProviderV6(params, helper);
        new LocalResultProcessorV5(params, helper).calculateAbResult(tags);
        // Right after the local result is calculated, no merge is pending.
        assertFalse(merge.needMergeConfig());
        remote.calculateAbResult(AbTotalConfig.getFromJson(coinReward(3, 150, "v5")), tags);
        // The remote configs at version 3 set coin_reward to 150 in both parts.
        v6.onRemoteConfigChange(AbTotalConfig.getFromJson(coinReward(3, 150, "v6")), tags);
        assertFalse(merge.needMergeConfig());
        assertEquals(150L, v6.init(tags).getAllDataMap().get("coin_reward").getValue());

        // an app update ships newer configs
        AbUtil.saveMergeConfig(context, coinReward(9, 200, "v5", "v6"));
        // The bundled configs at version 9 are newer than the applied version 3, so a merge is
        // due.
        assertTrue(merge.needMergeConfig());
        assertEquals(200L, merge.calculateAbResult(tags).getData().get("coin_reward"));
        merge.markConfigMerge();
        // After the merge is marked, the v6 provider also gives the bundled 200.
        assertEquals(200L, v6.init(tags).getAllDataMap().get("coin_reward").getValue());
        // A remote version 4, older than the bundled 9, arrives after the merge and leaves no
        // merge pending.
        remote.calculateAbResult(AbTotalConfig.getFromJson(coinReward(4, 160, "v5")), tags);
        assertFalse(merge.needMergeConfig());
    }

    @Test
    public void aRemoteConfigThatChangesNoResultIsNoUpdate() throws Exception {
        StubServer.start();
        AbResultManager.get().init(params);
        List<String> answers = new ArrayList<>();
        AbResultManager.get().getAbParamsResult((result, userTag) -> answers.add("init"));
        AbResultManager.AbParamsRemoteResultListener listener = new AbResultManager.AbParamsRemoteResultListener() {
            @Override
            public void onResult(AbResult newAbResult, AbUserTagData abUserTagData) {
                answers.add("update");
            }

            @Override
            public void onFailed() {
                answers.add("none");
            }
        };
        // Two requests in a row. The first remote config changes the result and calls onResult.
        // The second changes nothing and calls onFailed.
        AbResultManager.get().requestRemoteConfig(listener);
        AbResultManager.get().requestRemoteConfig(listener);
        // If three answers never arrive, waitFor returns after about 10 s and the assertion below
        // fails with the partial list.
        waitFor(() -> answers.size() == 3);
        assertEquals("[init, update, none]", answers.toString());
    }
}
