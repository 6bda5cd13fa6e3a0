/*
 * Runs the bridge end to end as player_1. The test waits for the first remote config, where theme
 * is wool. It then switches the account and expects a group_id_change update that moves theme to
 * silk. AbTestSupport starts the game and runs init with SETTINGS, waits for a given count of
 * Unity messages by name, and parses their JSON.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.json;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.updateResult;
import static com.drarania.unity.abtest.AbTestSupport.value;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static com.drarania.usertag.UserTagTestSupport.idle;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbTestAccountIdTest {

    @Test
    public void theGroupFollowsTheAccount() throws Exception {
        startGame(true, "player_1", null);
        init(SETTINGS);
        waitForMessage("OnRemoteConfigResult", 1);
        assertEquals("wool", value("theme"));

        AbTestBridge.setAccountId("account_7");
        // Runs posted work, so the regrouping started by the new account can send its update.
        idle();
        String update = waitForMessage("OnUpdate", 2);
        assertEquals("group_id_change", json(update).get("updateType"));
        assertEquals("silk", updateResult(update).get("theme"));
        // The account id becomes the group id, and value() reads the new result.
        assertEquals("account_7", AbTestBridge.getGroupId());
        assertEquals("silk", value("theme"));
    }
}
