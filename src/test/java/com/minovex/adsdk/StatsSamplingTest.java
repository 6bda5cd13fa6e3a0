/*
 * Runs on the saved config from SavedConfigTest, where reward_main has a sample rate of 0. It
 * shows reward_main and then inter_main, and checks that request, fill and show events name only
 * inter_main. Close events still name both placements, and inter_main's close carries the unit,
 * the config version and the strategy.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.load;
import static com.minovex.adsdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/**
 * With the saved config of SavedConfigTest, whose rewarded placement has a sample rate of 0.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsSamplingTest {

    private static List<String> placements(String event) {
        // Placement names without repeats, in order of first appearance.
        return events(event).stream().map(bundle -> bundle.getString("placement")).distinct().collect(Collectors.toList());
    }

    @Test
    public void adEventsAreSentForSampledPlacementsOnly() throws Exception {
        SavedConfigTest.initWithSavedConfig();
        for (String placement : new String[]{"reward_main", "inter_main"}) {
            AdTestSupport.Recorder recorder = load(placement);
            MinovexAd.show(placement, "level_end", MinovexAd.createShowId());
            waitFor(() -> recorder.count("close") > 0);
        }
        // Both closes must be logged before any event lists are compared.
        waitFor(() -> events("adsdk_ad_close").size() == 2);
        for (String event : new String[]{"adsdk_ad_request", "adsdk_ad_fill", "adsdk_ad_show"}) {
            assertEquals(event, List.of("inter_main"), placements(event));
        }
        // Close events are sent even for the unsampled placement, reward_main's first.
        assertEquals(List.of("reward_main", "inter_main"), placements("adsdk_ad_close"));
        // Event 1 is inter_main's close; it reports the config version as the string "2".
        Bundle close = events("adsdk_ad_close").get(1);
        assertEquals("inter_c_max", close.getString("ad_unit_id"));
        assertEquals("2", close.getString("ad_version_code"));
        assertEquals("s_inter_c", close.getString("strategy_id"));
    }
}
