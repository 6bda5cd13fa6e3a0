/*
 * Runs a whole session with setSwitchConfig(true). inter_main is loaded, then updateAdConfig
 * fetches a newer config. The test checks that the new config is saved with versionCode 2 and
 * takes over inter_main's unit and A/B tag without a relaunch. It then checks that the reload
 * after a show uses the price server's ecpm for that unit.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.init;
import static com.minovex.adsdk.AdTestSupport.load;
import static com.minovex.adsdk.AdTestSupport.parameter;
import static com.minovex.adsdk.AdTestSupport.startGame;
import static com.minovex.adsdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {

    @Test
    public void newerConfigIsSavedAndSwitchedToInTheFirstSessionWithPrices() throws Exception {
        Activity activity = startGame();
        assertEquals("success", init(parameter(activity).setSwitchConfig(true)));
        AdTestSupport.Recorder recorder = load("inter_main");
        MinovexAd.updateAdConfig();
        // The adsdk_core_update event marks that the update has finished.
        waitFor(() -> !events("adsdk_core_update").isEmpty());

        // The same versioned path that SavedConfigTest writes to before init.
        File saved = new File(activity.getFilesDir(), "learnings_ad_config/v5.4/ad_config.json");
        assertEquals(2, new JSONObject(new String(Files.readAllBytes(saved.toPath()))).getLong("versionCode"));
        // The first unit and the tag must already come from the version 2 config.
        AdUnit unit = DataRepository.get().getPlacementAdUnit("inter_main").getAdUnits().get(0);
        assertEquals("inter_c_max", unit.getAdUnitId());
        assertEquals("inter_main_c", MinovexAd.getAdAbTestTag());

        // once the price server's answer is in, the automatic reload after a show takes its 9.5
        // in place of the configured 9.0
        waitFor(() -> ShadowLog.getLogsForTag("ADSDK_AdPriceManager").stream()
                .anyMatch(log -> log.msg.startsWith("getRemoteAdPrice success") && log.msg.contains("inter_c_max")));
        MinovexAd.show("inter_main", "level_end", MinovexAd.createShowId());
        // Waits until the close has happened and the last recorded callback is the reload's
        // loaded.
        waitFor(() -> recorder.count("close") > 0 && recorder.calls.get(recorder.calls.size() - 1).startsWith("loaded"));
        assertEquals(9.5, MinovexAd.getValidAdInfo("inter_main", "level_end").getEcpm(), 0);
        // No update error may have been logged along the way.
        assertTrue(events("adsdk_config_update_error").isEmpty());
    }
}
