/*
 * Checks that getAbUserInfoJson reads the user tags at the moment it is called. After a start with
 * the server and an init, the info holds pay_level none, the group id given to startGame and the
 * pm flow-domain map. A local tag added afterwards shows up on the next call.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.json;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static com.drarania.usertag.UserTagTestSupport.idle;
import static org.junit.Assert.assertEquals;

import com.drarania.usertag.UserTagDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AbTestUserInfoTest {

    @Test
    public void userInfoComesFromTheLiveUserTags() throws Exception {
        startGame(true, "player_1", null);
        init(SETTINGS);
        waitForMessage("OnInit", 1);
        // Runs the main looper once more, so tag updates posted after OnInit are applied before
        // the info is read.
        idle();
        Map<String, Object> info = json(AbTestBridge.getAbUserInfoJson());
        assertEquals("none", info.get("pay_level"));
        assertEquals("player_1", info.get("group_id"));
        assertEquals(Collections.singletonMap("pm_flow_domain", "normal"), info.get("pm_flow_domain_data"));

        UserTagDispatcher.get().addLocalTag("level", "12");
        idle();
        assertEquals("12", json(AbTestBridge.getAbUserInfoJson()).get("level"));
    }
}
