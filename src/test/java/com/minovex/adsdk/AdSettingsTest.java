/*
 * After the bundled init, checks the MinovexAd settings. These are the A/B tag, unique show ids,
 * and muting passed to the AppLovin settings. A UID2 token must reach the SDK's extra parameters.
 * The saved ad config file must be written only when an activity that is not excluded starts.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.initAds;
import static com.minovex.adsdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdSettingsTest {

    /**
     * An empty subclass, so that its class can be excluded from config updates.
     */
    public static class PauseMenuActivity extends Activity {
    }

    @Test
    public void tagShowIdMuteUid2AndDisabledUpdateActivity() throws Exception {
        Activity activity = initAds();
        String tag = MinovexAd.getAdAbTestTag();
        assertTrue(tag, tag.equals("inter_main_a") || tag.equals("inter_main_b"));
        // Two ids made in a row must differ.
        assertNotEquals(MinovexAd.createShowId(), MinovexAd.createShowId());

        AppLovinSdkSettings settings = AppLovinSdk.getInstance(activity).getSettings();
        // The settings object is read early, but muting starts only after the SDK is initialised,
        // so the first isMuted reflects the default.
        waitFor(() -> AppLovinSdk.getInstance(activity).isInitialized());
        assertFalse(settings.isMuted());
        MinovexAd.muteAd(true);
        AdTestSupport.idle();
        assertTrue(settings.isMuted());

        // a token refreshed after a garbage collection still reaches the SDKs
        System.gc();
        MinovexAd.registerUid2(activity, "uid2-token-1");
        waitFor(() -> "uid2-token-1".equals(settings.getExtraParameters().get("uid2_token")));
        assertEquals("uid2-token-1", settings.getExtraParameters().get("uid2_token"));

        // the config is updated when a game screen comes to the front, not the pause menu
        File saved = new File(activity.getFilesDir(), "learnings_ad_config/v5.4/ad_config.json");
        MinovexAd.disableUpdateAdConfigActivity(PauseMenuActivity.class);
        Robolectric.buildActivity(PauseMenuActivity.class).setup();
        // The file never appears here, so waitFor runs its whole timeout of about 10 s before the
        // absence is asserted.
        waitFor(saved::exists);
        assertFalse(saved.exists());
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(saved::exists);
        assertTrue(saved.exists());
    }
}
