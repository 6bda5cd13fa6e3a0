package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.init;
import static com.minovex.adsdk.AdTestSupport.parameter;
import static com.minovex.adsdk.AdTestSupport.startGame;
import static com.minovex.adsdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.AdPriceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {

    @Test
    public void newerConfigIsSavedAndSwitchedToInTheFirstSessionWithPrices() throws Exception {
        Activity activity = startGame();
        assertEquals("success", init(parameter(activity).setSwitchConfig(true)));
        MinovexAd.updateAdConfig();
        waitFor(() -> !events("adsdk_core_update").isEmpty());

        File saved = new File(activity.getFilesDir(), "learnings_ad_config/v5.4/ad_config.json");
        assertEquals(2, new JSONObject(new String(Files.readAllBytes(saved.toPath()))).getLong("versionCode"));
        AdUnit unit = DataRepository.get().getPlacementAdUnit("inter_main").getAdUnits().get(0);
        assertEquals("inter_c_max", unit.getAdUnitId());
        assertEquals("inter_main_c", MinovexAd.getAdAbTestTag());

        // the price server's eCPM replaces the configured 9.0 once its answer is in
        waitFor(() -> {
            AdPriceManager.get().updateAdEcpm(Collections.singletonList(unit));
            return unit.getEcpm() == 9.5;
        });
        assertEquals(9.5, unit.getEcpm(), 0);
        assertTrue(events("adsdk_config_update_error").isEmpty());
    }
}
