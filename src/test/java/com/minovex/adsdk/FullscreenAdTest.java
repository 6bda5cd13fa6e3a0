/*
 * Exercises the interstitial, rewarded and app-open placements through MinovexAd. Showing an
 * app_open that is not loaded gives no callbacks and logs not_ready. Then each placement in turn
 * is loaded, checked with isReady, shown and closed, and must reload by itself. The test compares
 * the exact listener callback order and the analytics events, which pile up across the loop.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.initAds;
import static com.minovex.adsdk.AdTestSupport.load;
import static com.minovex.adsdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.minovex.adsdk.core.DataRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTest {

    @Test
    public void interstitialRewardedAndAppOpenShowToTheListenerAndReload() throws Exception {
        initAds();
        AdTestSupport.Recorder notLoaded = new AdTestSupport.Recorder();
        MinovexAd.setADListener("app_open", notLoaded);
        MinovexAd.show("app_open", "launch", MinovexAd.createShowId());
        AdTestSupport.idle();
        // Nothing was loaded, so show must not reach the listener at all.
        assertEquals(Collections.emptyList(), notLoaded.calls);
        assertFalse(MinovexAd.isReady("app_open", "launch", MinovexAd.createShowId()));
        // The first is_ready event comes from the isReady call just above.
        assertEquals("not_ready", events("adsdk_ad_is_ready", 1).get(0).getString("ready_status"));

        for (String placement : Arrays.asList("inter_main", "reward_main", "app_open")) {
            AdTestSupport.Recorder recorder = load(placement);
            String unit = DataRepository.get().getPlacementAdUnit(placement).getAdUnits().get(0).getAdUnitId();
            String showId = MinovexAd.createShowId();
            assertTrue(MinovexAd.isReady(placement, "level_end", showId));
            MinovexAd.show(placement, "level_end", showId);
            // A second loaded means the automatic reload after close has finished.
            waitFor(() -> recorder.count("close") > 0 && recorder.count("loaded") > 1);

            // Only rewarded adds a reward callback, between show and close, e.g.
            // "loaded:u,show:u,reward:u,close:u,loaded:u".
            String reward = placement.equals("reward_main") ? "reward:" + unit + "," : "";
            assertEquals("loaded:" + unit + ",show:" + unit + "," + reward + "close:" + unit + ",loaded:" + unit,
                    String.join(",", recorder.calls));
            // Show events add up over the loop: one after inter_main, two after reward_main, three
            // after app_open. The last one belongs to this show.
            List<Bundle> shows = events("adsdk_ad_show", placement.equals("inter_main") ? 1 : placement.equals("reward_main") ? 2 : 3);
            assertEquals(showId, shows.get(shows.size() - 1).getString("ad_show_id"));
        }
        // Event 1 is the isReady from the loop's first pass, for inter_main, and reports ready.
        assertEquals("ready", events("adsdk_ad_is_ready").get(1).getString("ready_status"));
        assertEquals(3, events("adsdk_ad_close", 3).size());
        assertEquals(1, events("adsdk_rewarded_callback_received", 1).size());
    }
}
