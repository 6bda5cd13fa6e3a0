/*
 * Checks that with empty settings the A/B bridge ignores dyeing and account-id updates. The game
 * starts without the tag server, init runs and OnInit arrives. Then dyeingTag and setAccountId
 * leave the dyeing state, the tag string, the analytics property, the dyeing events and the group
 * id as they were.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.value;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static com.drarania.usertag.UserTagTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drarania.analyze.AnalyzeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbTestSettingsOffTest {

    @Test
    public void withoutDyeingAndAccountUpdatesThoseCallsChangeNothing() throws Exception {
        // Passing false makes startGame build a plain Robolectric activity instead of running the
        // user-tag setup, so no server tags are fetched.
        startGame(false, "player_3", null);
        init("{}");
        waitForMessage("OnInit", 1);
        assertEquals("wool", value("theme"));
        AbTestBridge.dyeingTag("theme");
        AbTestBridge.setAccountId("account_7");
        idle();
        assertFalse(AbTestBridge.isDyeing("theme"));
        assertEquals("501_b,601_a", AbTestBridge.getDyeingTag());
        assertEquals("501_b,601_a", AnalyzeManager.getEventProperty("abTestTag"));
        assertEquals(0, AnalyzeManager.getEvents("abtest_dyeing").size());
        assertEquals("player_3", AbTestBridge.getGroupId());
    }
}
