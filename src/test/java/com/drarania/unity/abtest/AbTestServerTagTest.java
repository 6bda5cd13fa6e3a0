/*
 * Checks dyeing by server tag. setServerTag takes the keys and the tags as JSON arrays. Dyeing a
 * tag that was not set does nothing, and dyeing a set tag makes it the dyeing tag and logs an
 * event with the tag and its key. Setting a new tag for the same key and dyeing it replaces the
 * dyeing tag.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static com.drarania.usertag.UserTagTestSupport.idle;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.drarania.analyze.AnalyzeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbTestServerTagTest {

    @Test
    public void serverTagsAreDyedAndANewTagOfAKeyReplacesItsLast() throws Exception {
        startGame(false, "player_1", null);
        init(SETTINGS);
        waitForMessage("OnInit", 1);
        // Pairs key srv_level with tag srv_level_b; srv_other is not among the tags.
        AbTestBridge.setServerTag("[\"srv_level\"]", "[\"srv_level_b\"]");
        AbTestBridge.dyeingServerTag("srv_other");
        idle();
        // The unset tag srv_other leaves nothing dyed.
        assertEquals("", AbTestBridge.getDyeingTag());

        AbTestBridge.dyeingServerTag("srv_level_b");
        idle();
        assertEquals("srv_level_b", AbTestBridge.getDyeingTag());
        List<Bundle> events = AnalyzeManager.getEvents("abtest_dyeing");
        assertEquals("srv_level_b", events.get(0).getString("tag"));
        // The event names the key that srv_level_b was set under.
        assertEquals("srv_level", events.get(0).getString("key"));

        // A new tag for the same key srv_level takes the place of srv_level_b.
        AbTestBridge.setServerTag("[\"srv_level\"]", "[\"srv_level_c\"]");
        AbTestBridge.dyeingServerTag("srv_level_c");
        idle();
        // The dyeing tag now holds the newer tag of the key, not srv_level_b.
        assertEquals("srv_level_c", AbTestBridge.getDyeingTag());
    }
}
