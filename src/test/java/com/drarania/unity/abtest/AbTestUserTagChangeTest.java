/*
 * Checks that a user-tag change sends OnUpdate to Unity only when it changes an experiment result.
 * After the first remote-config result, one OnUpdate has been sent. A favorite_mode tag leaves
 * that count at 1, while pay_level high adds a second update of type user_tag whose abResult
 * carries hint_count 5.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.drain;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.json;
import static com.drarania.unity.abtest.AbTestSupport.messages;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.updateResult;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;

import com.drarania.usertag.UserTagDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbTestUserTagChangeTest {

    @Test
    public void onlyATagChangeThatChangesResultsIsSent() throws Exception {
        startGame(true, "player_1", null);
        init(SETTINGS);
        waitForMessage("OnRemoteConfigResult", 1);
        assertEquals(1, messages("OnUpdate").size());

        UserTagDispatcher.get().addLocalTag("favorite_mode", "relax");
        // Uses drain rather than idle because it also waits for the single result thread and runs
        // what that thread posted back; otherwise the count could be read before any update
        // arrives.
        drain();
        assertEquals(1, messages("OnUpdate").size());

        UserTagDispatcher.get().addLocalTag("pay_level", "high");
        drain();
        assertEquals(2, messages("OnUpdate").size());
        String update = messages("OnUpdate").get(1);
        assertEquals("user_tag", json(update).get("updateType"));
        assertEquals(5L, updateResult(update).get("hint_count"));
    }
}
