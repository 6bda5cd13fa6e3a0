/*
 * Follows a normal start as player_1. OnInit carries the bundled values, and analytics receives
 * all group tags plus one abtest_init event. Then come an OnRemoteConfigResult with an empty
 * payload and exactly one remote_config update with the server values, which value() also returns
 * afterwards.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.json;
import static com.drarania.unity.abtest.AbTestSupport.messages;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.updateResult;
import static com.drarania.unity.abtest.AbTestSupport.value;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;

import com.drarania.analyze.AnalyzeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AbTestInitTest {

    @Test
    public void initGivesTheBundledValuesThenTheRemoteOnes() throws Exception {
        startGame(true, "player_1", null);
        init(SETTINGS);
        Map<String, Object> first = json(waitForMessage("OnInit", 1));
        assertEquals("easy", first.get("level_difficulty"));
        assertEquals(3L, first.get("hint_count"));
        assertEquals(100L, first.get("coin_reward"));
        assertEquals("wool", first.get("theme"));
        assertEquals(90L, first.get("ad_interval"));
        // The v5 and v6 group tags, joined with a comma.
        assertEquals("501_a,601_a", AnalyzeManager.getEventProperty("abTestAllTag"));
        assertEquals(1, AnalyzeManager.getEvents("abtest_init").size());

        // The result message itself carries an empty payload; the values arrive in OnUpdate.
        assertEquals("", waitForMessage("OnRemoteConfigResult", 1));
        assertEquals(1, messages("OnUpdate").size());
        assertEquals("remote_config", json(messages("OnUpdate").get(0)).get("updateType"));
        Map<String, Object> remote = updateResult(messages("OnUpdate").get(0));
        assertEquals(150L, remote.get("coin_reward"));
        assertEquals(45L, remote.get("ad_interval"));
        // Values the server leaves alone, such as theme, stay in the update result too.
        assertEquals("wool", remote.get("theme"));
        assertEquals(150L, value("coin_reward"));
    }
}
