/*
 * Merged game config replaces only the bundled part it holds. A v6 with one strategy sets
 * ad_interval to 30 and drops the bundled v6's theme, while the bundled v5's coin_reward of 100
 * stays.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.json;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AbTestMergeDataTest {

    @Test
    public void theGamesConfigReplacesTheBundledPartItHolds() throws Exception {
        startGame(false, "player_1", null);
        // The merged v6 has version code 5 and one strategy, so the rest of the bundled v6 is
        // gone.
        AbTestBridge.mergeData("{\"v6\":{\"version_code\":5,\"strategies\":[{\"param_key\":\"ad_interval\",\"param_value\":30,\"priority\":1}]}}");
        init(SETTINGS);
        Map<String, Object> first = json(waitForMessage("OnInit", 1));
        assertEquals(30L, first.get("ad_interval"));
        // theme came from the bundled v6, which the merged one replaced.
        assertNull(first.get("theme"));
        assertEquals(100L, first.get("coin_reward"));
    }
}
