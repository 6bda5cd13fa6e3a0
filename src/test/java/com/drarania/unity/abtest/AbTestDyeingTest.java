/*
 * Checks dyeing through the bridge. Dyeing a value that has been read records its group tag,
 * status and time, plus an analytics event, and that group stays after the remote config. A task
 * that blocks on a latch is queued on the SDK's single thread, so the remote result cannot arrive
 * before the test releases it. That fixes the order as init, then dyeing, then the remote result.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.value;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static com.drarania.usertag.UserTagTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drarania.analyze.AnalyzeManager;
import com.minovex.abtest.util.AbThreadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AbTestDyeingTest {

    @Test
    public void aReadValueIsDyedAndItsGroupKeptWhenTheRemoteConfigMovesOthers() throws Exception {
        startGame(true, "player_3", null);
        init(SETTINGS);
        // the remote config waits until the value is dyed
        CountDownLatch hold = new CountDownLatch(1);
        // Holds the single thread until countDown, so work queued after it waits too.
        AbThreadUtil.runOnSingleThread(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        waitForMessage("OnInit", 1);
        // level_difficulty has not been read at this point, and dyeing it leaves no dyed key and
        // an empty tag.
        AbTestBridge.dyeingTag("level_difficulty");
        idle();
        assertFalse(AbTestBridge.isDyeing("level_difficulty"));
        assertEquals("", AbTestBridge.getDyeingTag());

        assertEquals("wool", value("theme"));
        // theme was just read as wool, so dyeing it takes hold with its group 601_a.
        AbTestBridge.dyeingTag("theme");
        idle();
        assertTrue(AbTestBridge.isDyeing("theme"));
        assertEquals("601_a", AbTestBridge.getDyeingTag());
        // The dyed tag is also set as the analytics event property abTestTag.
        assertEquals("601_a", AnalyzeManager.getEventProperty("abTestTag"));
        assertEquals("valid", AbTestBridge.getGroupStatus("theme"));
        String time = AbTestBridge.getDyeingTime("theme");
        assertFalse(time.isEmpty());
        // Maps each dyeing time to the keys dyed at that time; here there is one time with theme.
        assertEquals("{\"" + time + "\":[\"theme\"]}", AbTestBridge.getAllDyeingTimes());
        List<Bundle> events = AnalyzeManager.getEvents("abtest_dyeing");
        assertEquals(1, events.size());
        assertEquals("601_a", events.get(0).getString("tag"));
        assertEquals("theme", events.get(0).getString("key"));

        // Releases the single thread, so the queued remote config can finish.
        hold.countDown();
        waitForMessage("OnRemoteConfigResult", 1);
        // The remote config lifts coin_reward from 100 to 150, yet the dyed theme keeps wool and
        // the tag stays 601_a.
        assertEquals(150L, value("coin_reward"));
        assertEquals("wool", value("theme"));
        assertEquals("601_a", AbTestBridge.getDyeingTag());
    }
}
