/*
 * Checks the bridge getters after OnInit for player_3. The test reads one value as one-key JSON,
 * all five experiments, the two published ones, the joined tag string and the flow domain list.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.json;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AbTestReadTest {

    @Test
    public void gettersGiveWhatTheCurrentResultHolds() throws Exception {
        startGame(false, "player_3", null);
        init(SETTINGS);
        waitForMessage("OnInit", 1);
        // A single value comes back as a JSON object keyed by its name.
        assertEquals("{\"theme\":\"wool\"}", AbTestBridge.getExperimentValue("theme"));
        Map<String, Object> all = json(AbTestBridge.getAllExperiments());
        assertEquals(5, all.size());
        assertEquals("normal", all.get("level_difficulty"));
        assertEquals(90L, all.get("ad_interval"));
        Map<String, Object> publish = json(AbTestBridge.getAllPublishExperiments());
        // Only theme and level_difficulty are published, out of the five values.
        assertEquals(2, publish.size());
        assertEquals("wool", publish.get("theme"));
        assertEquals("normal", publish.get("level_difficulty"));
        // player_3 falls in 501_b, which gives normal difficulty where player_1 in 501_a got easy.
        assertEquals("501_b,601_a", AbTestBridge.getAllTag());
        assertEquals("[\"fd_normal\"]", AbTestBridge.getFlowDomainResult());
    }
}
