/*
 * Acts like a later launch by writing a saved config before init. It takes the stub server's
 * production config and sets the third strategy's sampleRate to 0. The test checks that init picks
 * up the saved config, and that updateAdConfig against an identical server config leaves the file
 * untouched and logs no update events. StatsSamplingTest shares initWithSavedConfig.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.init;
import static com.minovex.adsdk.AdTestSupport.parameter;
import static com.minovex.adsdk.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.AdConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A later launch: the config that an earlier session downloaded (the server's current one, with
 * the rewarded placement's events not sampled) is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedConfigTest {

    /**
     * The same path that ConfigUpdateTest reads after an update.
     */
    private static File savedFile(Activity activity) {
        return new File(activity.getFilesDir(), "learnings_ad_config/v5.4/ad_config.json");
    }

    static Activity initWithSavedConfig() throws Exception {
        Activity activity = startGame();
        // Once AdConfigManager is initialized, the file is not rewritten and init is not called
        // again; only the started activity is returned.
        if (!AdConfigManager.get().isInit()) {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/adconfig.json")),
                    StandardCharsets.UTF_8)).getJSONObject(AdTestSupport.PRODUCTION_ID);
            // The third strategy, which the class comment gives as the rewarded placement's, stops
            // sampling events.
            config.getJSONArray("strategyList").getJSONObject(2).getJSONObject("plan").put("sampleRate", 0);
            // Creates the versioned folder, since Files.write does not create parent folders.
            savedFile(activity).getParentFile().mkdirs();
            Files.write(savedFile(activity).toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
            // This init must succeed with the file just written in place.
            assertEquals("success", init(parameter(activity)));
        }
        return activity;
    }

    @Test
    public void nextInitUsesTheSavedConfigAndAnUnchangedOneChangesNothing() throws Exception {
        Activity activity = initWithSavedConfig();
        assertEquals("inter_c_max", DataRepository.get().getPlacementAdUnit("inter_main").getAdUnits().get(0).getAdUnitId());
        // Records the file's time and contents so that any rewrite shows up, even one with the
        // same bytes.
        long modified = savedFile(activity).lastModified();
        String saved = new String(Files.readAllBytes(savedFile(activity).toPath()));

        MinovexAd.updateAdConfig();
        // Waits in real time, then runs any main-looper tasks queued meanwhile. The checks below
        // hold only if the update has finished within that time.
        Thread.sleep(1500);
        AdTestSupport.idle();
        assertEquals(saved, new String(Files.readAllBytes(savedFile(activity).toPath())));
        // An unchanged modification time shows the file was not written again.
        assertEquals(modified, savedFile(activity).lastModified());
        assertTrue(events("adsdk_core_update").isEmpty());
        assertTrue(events("adsdk_config_update_error").isEmpty());
    }
}
