/*
 * Checks that setMoFlowDomainTag and setPmFlowDomainTag replace the whole map rather than merge
 * into it, dropping entries with an empty key or an empty value. Both maps survive a restart
 * through their processors, and clearing one map leaves the other alone.
 */
package com.drarania.usertag;

import static com.drarania.usertag.UserTagTestSupport.idle;
import static com.drarania.usertag.UserTagTestSupport.initUserTag;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.drarania.usertag.processor.inner.MoFlowDomainProcessor;
import com.drarania.usertag.processor.inner.PmFlowDomainProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlowDomainTest {

    @Test
    public void flowDomainTagsAreReplacedAndKept() throws Exception {
        Activity activity = initUserTag();
        UserTagDispatcher dispatcher = UserTagDispatcher.get();
        Map<String, String> first = new HashMap<>();
        first.put("mo_flow_domain", "normal");
        first.put("old", "x");
        dispatcher.setMoFlowDomainTag(first);
        dispatcher.setPmFlowDomainTag(first);
        Map<String, String> second = new HashMap<>();
        second.put("mo_flow_domain", "algorithm");
        second.put("empty", "");
        second.put("", "no key");
        // The second map replaces the first: old from the first call disappears, and the empty
        // value and the empty key are dropped, leaving only mo_flow_domain algorithm.
        dispatcher.setMoFlowDomainTag(second);
        dispatcher.setPmFlowDomainTag(second);
        idle();

        Map<String, String> expected = new HashMap<>();
        expected.put("mo_flow_domain", "algorithm");
        assertEquals(expected, dispatcher.getUserTagData().getMoFlowDomainData());
        assertEquals(expected, dispatcher.getUserTagData().getPmFlowDomainData());

        // Fresh processors on a new UserTagData read the maps back through the same activity, so
        // the replacement must have been saved, not only held in memory.
        UserTagData restarted = new UserTagData();
        new MoFlowDomainProcessor(restarted).init(new UserTagInitParameter(activity));
        new PmFlowDomainProcessor(restarted).init(new UserTagInitParameter(activity));
        assertEquals(expected, restarted.getMoFlowDomainData());
        assertEquals(expected, restarted.getPmFlowDomainData());

        // Passing null clears the pm map to an empty map rather than null, and the mo map keeps
        // its entry.
        dispatcher.setPmFlowDomainTag(null);
        idle();
        assertEquals(new HashMap<>(), dispatcher.getUserTagData().getPmFlowDomainData());
        assertEquals(expected, dispatcher.getUserTagData().getMoFlowDomainData());
    }
}
