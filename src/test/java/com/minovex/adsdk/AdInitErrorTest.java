/*
 * When the default config file named in the parameter cannot be read, MinovexAd.init reports an
 * error through its listener. It also logs adsdk_core_init_error with error_code "0" and never
 * logs adsdk_core_init.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.init;
import static com.minovex.adsdk.AdTestSupport.parameter;
import static com.minovex.adsdk.AdTestSupport.startGame;
import static com.minovex.adsdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInitErrorTest {

    @Test
    public void missingDefaultConfigGivesInitError() throws Exception {
        String error = init(parameter(startGame()).setDefaultConfigFileName("missing_ad_config.json"));
        assertTrue(error, error.startsWith("adsdk init fail: defaultConfigFile is null or empty"));
        // The error event is logged asynchronously, so the listener's answer can arrive before it,
        // and the test waits for it.
        waitFor(() -> !events("adsdk_core_init_error").isEmpty());
        assertEquals("0", events("adsdk_core_init_error").get(0).getString("error_code"));
        assertTrue(events("adsdk_core_init").isEmpty());
    }
}
