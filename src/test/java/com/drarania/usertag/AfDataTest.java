/*
 * Checks the attribution path. A conversion map given to setAfData becomes AfData, is reported
 * once to each AF-data listener and is turned into campaign, agency, media-source and optimisation
 * tags. It is also saved, so a freshly built AfTagProcessor restores the same tags from the
 * activity's storage. An empty map is ignored: it neither notifies listeners nor clears tags.
 */
package com.drarania.usertag;

import static com.drarania.usertag.UserTagTestSupport.idle;
import static com.drarania.usertag.UserTagTestSupport.initUserTag;
import static com.drarania.usertag.UserTagTestSupport.tag;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.drarania.usertag.af.AfData;
import com.drarania.usertag.processor.inner.AfTagProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AfDataTest {

    @Test
    public void attributionTagsAreSetKeptAndRestored() throws Exception {
        Activity activity = initUserTag();
        List<AfData> updates = new ArrayList<>();
        // Collects every AfData the dispatcher reports, so the test can count notifications.
        UserTagDispatcher.get().addAfDataUpdateListener(updates::add);
        Map<String, String> conversion = new HashMap<>();
        conversion.put("campaign_id", "c-7");
        conversion.put("campaign", "JP_2.5_CPE_summer");
        conversion.put("agency", "agency-x");
        conversion.put("media_source", "googleadwords_int");
        UserTagDispatcher.get().setAfData(conversion);
        idle();

        assertEquals(1, updates.size());
        assertEquals("c-7", UserTagDispatcher.get().getAfData().getCampaignId());
        assertEquals("c-7", tag(UserTagKey.CAMPAIGN_ID));
        assertEquals("JP_2.5_CPE_summer", tag(UserTagKey.CAMPAIGN_NAME));
        assertEquals("agency-x", tag(UserTagKey.AGENCY));
        assertEquals("googleadwords_int", tag(UserTagKey.MEDIA_SOURCE));
        // the first OptTag found in the name wins: 2.5 comes before CPE
        assertEquals("2.5", tag(UserTagKey.OPTIMIZE_GOAL));
        assertEquals("CPE", tag(UserTagKey.OPTIMIZE_MODEL));

        // an empty map changes nothing
        UserTagDispatcher.get().setAfData(new HashMap<>());
        idle();
        // Still one update: the empty map neither notified listeners nor replaced the stored
        // campaign id.
        assertEquals(1, updates.size());
        assertEquals("c-7", tag(UserTagKey.CAMPAIGN_ID));

        // a new start reads the kept data back
        assertEquals("JP_2.5_CPE_summer", AfTagProcessor.getLocalAfData(activity).get(UserTagKey.CAMPAIGN_NAME));
        // A new UserTagData that only the AF processor has initialised shows the tags come back
        // from storage, not from the live dispatcher.
        UserTagData restarted = new UserTagData();
        new AfTagProcessor(restarted).init(new UserTagInitParameter(activity));
        assertEquals("googleadwords_int", restarted.getAllTagData().get(UserTagKey.MEDIA_SOURCE));
        assertEquals("CPE", restarted.getAllTagData().get(UserTagKey.OPTIMIZE_MODEL));
    }
}
