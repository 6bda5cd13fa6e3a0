package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.json;
import static com.drarania.unity.abtest.AbTestSupport.messages;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.updateResult;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;

import com.drarania.analyze.AnalyzeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AbTestGroupCountryTest {

    @Test
    public void resultsFollowTheGroupAndCountrySet() throws Exception {
        startGame(true, "player_2", "JP");
        assertEquals("player_2", AbTestBridge.getGroupId());
        assertEquals("JP", AbTestBridge.getCountry());
        init(SETTINGS);
        Map<String, Object> first = json(waitForMessage("OnInit", 1));
        assertEquals("silk", first.get("theme"));
        assertEquals("easy", first.get("level_difficulty"));
        assertEquals("JP", AnalyzeManager.getUserProperty("abTestCountry"));

        waitForMessage("OnRemoteConfigResult", 1);
        // the server's config for JP: its own v6, no v5 (the v5 set stays)
        Map<String, Object> remote = updateResult(messages("OnUpdate").get(0));
        assertEquals(120L, remote.get("ad_interval"));
        assertEquals(100L, remote.get("coin_reward"));
    }
}
