/*
 * Checks the update listeners. A listener for all tags and one for a single key each hear a change
 * once, on the main looper's thread, and an identical second value is not a change. A listener on
 * an untouched key hears nothing, and a flow-domain change reaches only the all-tag listener.
 * Removed listeners stop hearing.
 */
package com.drarania.usertag;

import static com.drarania.usertag.UserTagTestSupport.idle;
import static com.drarania.usertag.UserTagTestSupport.initUserTag;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserTagListenerTest {

    @Test
    public void listenersHearEachRealChangeOnTheMainThread() throws Exception {
        initUserTag();
        UserTagDispatcher dispatcher = UserTagDispatcher.get();
        List<Thread> all = new ArrayList<>();
        List<String> modes = new ArrayList<>();
        List<String> others = new ArrayList<>();
        UserTagUpdateListener allListener = data -> all.add(Thread.currentThread());
        // Records the mode as it stands in the data handed to the listener, so the test can check
        // the value as well as the count.
        UserTagUpdateListener modeListener = data -> modes.add(String.valueOf(data.getAllTagData().get("mode")));
        dispatcher.addUserTagUpdateListener(allListener);
        dispatcher.addUserTagUpdateListener("mode", modeListener);
        dispatcher.addUserTagUpdateListener(UserTagKey.AGENCY, data -> others.add("agency"));

        dispatcher.addLocalTag("mode", "relax");
        // Adding the same value again must not notify, so both counts stay at 1.
        dispatcher.addLocalTag("mode", "relax");
        idle();
        assertEquals(1, all.size());
        assertEquals(Looper.getMainLooper().getThread(), all.get(0));
        assertEquals(1, modes.size());
        assertEquals("relax", modes.get(0));
        assertEquals(0, others.size());

        // a flow-domain change is a change for the listeners of all tags only
        Map<String, String> flowDomain = new HashMap<>();
        flowDomain.put("mo_flow_domain", "algorithm");
        dispatcher.setMoFlowDomainTag(flowDomain);
        idle();
        assertEquals(2, all.size());
        assertEquals(1, modes.size());

        dispatcher.removeUserTagUpdateListener(allListener);
        dispatcher.removeUserTagUpdateListener("mode", modeListener);
        // After removal, the change to hard reaches neither listener, so both counts stay where
        // they were.
        dispatcher.addLocalTag("mode", "hard");
        idle();
        assertEquals(2, all.size());
        assertEquals(1, modes.size());
    }
}
