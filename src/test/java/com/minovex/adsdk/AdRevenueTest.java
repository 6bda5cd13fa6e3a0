/*
 * Loads and shows an interstitial, then checks that the impression listener gets the shown ad unit
 * with its network and eCPM. It also checks the two ad-value user tags: DYNAMIC_AD_VALUE is
 * bucketed once the ad has loaded, while AD_VALUE moves from "unset" to the same bucket only after
 * the show.
 */
package com.minovex.adsdk;

import static com.drarania.usertag.UserTagTestSupport.tag;
import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.initAds;
import static com.minovex.adsdk.AdTestSupport.load;
import static com.minovex.adsdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.drarania.usertag.UserTagKey;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdRevenueTest {

    @Test
    public void eachImpressionReachesTheListenerAndTheUserTagsAdValue() throws Exception {
        initAds();
        List<AdUnit> impressions = new CopyOnWriteArrayList<>();
        MinovexAd.setAdImpressionListener(impressions::add);
        assertEquals("unset", tag(UserTagKey.AD_VALUE));

        AdTestSupport.Recorder recorder = load("inter_main");
        // The first recorded call is "loaded:<unit>", so the prefix is stripped to get the unit
        // id.
        String unit = recorder.calls.get(0).substring("loaded:".length());
        double ecpm = DataRepository.get().getAdUnit(unit).getEcpm();
        // 8 or 10, by the A/B pick
        String bucket = ecpm < 10 ? "5-10" : "10-20";
        assertEquals(bucket, tag(UserTagKey.DYNAMIC_AD_VALUE));
        MinovexAd.show("inter_main", "level_end", MinovexAd.createShowId());
        // Waiting for the close means the show has finished before the listener and tags are
        // checked.
        waitFor(() -> recorder.count("close") > 0);

        assertEquals(1, impressions.size());
        AdUnit adUnit = impressions.get(0);
        assertEquals(unit, adUnit.getAdUnitId());
        assertEquals("AppLovin", adUnit.getSecondaryNetwork());
        // A delta of 0 demands the exact eCPM of the loaded unit.
        assertEquals(ecpm, adUnit.getEcpm(), 0);
        assertEquals("AppLovin", events("adsdk_mediation_callback_received", 1).get(0).getString("secondary_network"));
        assertEquals(bucket, tag(UserTagKey.AD_VALUE));
    }
}
