/*
 * With the right secret key, the algorithm config is used: config_type is 2000, the interstitial
 * uses inter_algo_max, and the A/B tag is algo_v1. Shows then go through the algorithm's controls.
 * The shield swallows the first show. The request limit, reached by the second real show, logs one
 * adsdk_core_update.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.enterFlowDomain;
import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.init;
import static com.minovex.adsdk.AdTestSupport.load;
import static com.minovex.adsdk.AdTestSupport.parameter;
import static com.minovex.adsdk.AdTestSupport.startGame;
import static com.minovex.adsdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.minovex.adsdk.core.DataRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmTest {

    @Test
    public void algorithmConfigDrivesThePlacementsAndItsControlsActOnShows() throws Exception {
        Activity activity = startGame();
        enterFlowDomain(activity, "algorithm");
        assertEquals("success", init(parameter(activity).setSecretKey("yarn-secret-1")));
        waitFor(() -> !events("adsdk_core_init").isEmpty());
        assertEquals(2000, events("adsdk_core_init").get(0).getInt("config_type"));
        assertEquals("inter_algo_max", DataRepository.get().getPlacementAdUnit("inter_main").getAdUnits().get(0).getAdUnitId());
        assertEquals("algo_v1", MinovexAd.getAdAbTestTag());

        // the shield holds the first show back (times 1), then lets shows through
        AdTestSupport.Recorder recorder = load("inter_main");
        MinovexAd.show("inter_main", "level_end", MinovexAd.createShowId());
        // No show is expected, so draining the looper is enough before checking that nothing was
        // shown.
        AdTestSupport.idle();
        assertEquals(0, recorder.count("show"));
        MinovexAd.show("inter_main", "level_end", MinovexAd.createShowId());
        // The second call is shown and closed, and the placement loads again, so loaded reaches 2.
        waitFor(() -> recorder.count("close") == 1 && recorder.count("loaded") == 2);
        // One real show has not yet reached the request limit, so no update has been logged.
        assertEquals(0, events("adsdk_core_update").size());

        // the second show reaches the request limit (times 2): the interstitial config is asked again
        MinovexAd.show("inter_main", "level_end", MinovexAd.createShowId());
        // The third call is the second real show, which reaches the limit and logs exactly one
        // update.
        waitFor(() -> !events("adsdk_core_update").isEmpty());
        assertEquals(2, recorder.count("show"));
        assertEquals(1, events("adsdk_core_update").size());
    }
}
