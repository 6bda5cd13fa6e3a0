/*
 * With startGame's first argument false, the round still ends with OnRemoteConfigResult and OnInit
 * comes exactly once. No OnUpdate is sent, and coin_reward 100 and ad_interval 90 keep the bundled
 * values.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.messages;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.value;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbTestServerDownTest {

    @Test
    public void withTheServerDownOnlyTheRoundIsReportedAndTheBundledValuesStay() throws Exception {
        startGame(false, "player_1", null);
        init(SETTINGS);
        // Waits for the round to end, so the checks below see its final state.
        waitForMessage("OnRemoteConfigResult", 1);
        assertEquals(1, messages("OnInit").size());
        // No update is sent, so game code listening for OnUpdate gets nothing.
        assertTrue(messages("OnUpdate").isEmpty());
        assertEquals(100L, value("coin_reward"));
        assertEquals(90L, value("ad_interval"));
    }
}
