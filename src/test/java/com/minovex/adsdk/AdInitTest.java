/*
 * A first init with the bundled config loads six placements and picks one of two interstitial ad
 * units by the A/B split. It also starts the AppLovin MAX SDK with the configured key. A second
 * init is ignored and logs no second adsdk_core_init.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.init;
import static com.minovex.adsdk.AdTestSupport.parameter;
import static com.minovex.adsdk.AdTestSupport.startGame;
import static com.minovex.adsdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.minovex.adsdk.core.DataRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInitTest {

    @Test
    public void initPicksEachPlacementsStrategyAndStartsMax() throws Exception {
        Activity activity = startGame();
        assertEquals("success", init(parameter(activity)));
        // Both parts finish asynchronously: the init event being logged, and the MAX SDK
        // completing its own initialisation.
        waitFor(() -> !events("adsdk_core_init").isEmpty() && AppLovinSdk.getInstance(activity).isInitialized());

        DataRepository repository = DataRepository.get();
        assertEquals(6, repository.getAllPlacementIds().size());
        String interUnit = repository.getPlacementAdUnit("inter_main").getAdUnits().get(0).getAdUnitId();
        // Either unit is accepted, since the user's A/B group decides which strategy is used.
        assertTrue(interUnit.equals("inter_a_max") || interUnit.equals("inter_b_max"));
        assertNotNull(repository.getNetworkConfig("applovinmax"));
        assertEquals("yarn-match3d-max-sdk-key", AppLovinSdk.getInstance(activity).getConfiguration().getSdkKey());
        assertEquals(1, events("adsdk_core_init").size());

        // a second init is ignored
        tryInitAgain(activity);
        assertEquals(1, events("adsdk_core_init").size());
    }

    /**
     * The listener is null here, so the only sign of a second init would be an extra event once
     * the looper is drained.
     */
    private static void tryInitAgain(Activity activity) throws Exception {
        MinovexAd.init(parameter(activity), null);
        AdTestSupport.idle();
    }
}
