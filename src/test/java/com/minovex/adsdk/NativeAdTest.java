/*
 * Checks native rendering and the valid-ad info through MinovexAd. A native ad is shown in the
 * default layout, then reloads by itself and is shown again in the layout the game set. Height is
 * checked in pixels, as dp times the screen density. A second test reads getValidAdInfo before and
 * after a rewarded load.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.initAds;
import static com.minovex.adsdk.AdTestSupport.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.mediation.applovinmax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    /**
     * The container's first child is the native ad view, and its first child's layout height is
     * the rendered height in pixels.
     */
    private static int shownHeight(FrameLayout container) {
        MaxNativeAdView view = (MaxNativeAdView) container.getChildAt(0);
        return ((ViewGroup) view.getChildAt(0)).getLayoutParams().height;
    }

    @Test
    public void nativeRendersInTheDefaultOrTheGivenLayout() throws Exception {
        Activity activity = initAds();
        // Converts dp to pixels: at density 2.0, 50 dp is 100 px.
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout container = new FrameLayout(activity);
        load("native_main");
        MinovexAd.showNative("native_main", container, "result", MinovexAd.createShowId());
        AdTestSupport.idle();

        // The default layout is 50 dp high.
        assertEquals(Math.round(50 * density), shownHeight(container));
        // The text views of the default layout are filled from the loaded ad.
        assertEquals("AppLovin", ((TextView) container.findViewById(R.id.adTitleTv)).getText().toString());
        assertEquals("native_max", ((TextView) container.findViewById(R.id.adDescTv)).getText().toString());
        assertEquals(1, events("adsdk_ad_show", 1).size());

        // reloaded 2 s after the show; the next show uses the layout the game set
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Valid again 2 s after the show, so the reload has already filled.
        assertTrue(MinovexAd.isValid("native_main", "result"));
        // The layout is set per placement and platform, and only the show after it uses it.
        MinovexAd.setLayoutResId("native_main", Platform.APPLOVINMAX, R.layout.ad_max_native_banner_90);
        MinovexAd.showNative("native_main", container, "result", MinovexAd.createShowId());
        AdTestSupport.idle();
        assertEquals(Math.round(90 * density), shownHeight(container));
    }

    @Test
    public void validAdInfoIsTheLoadedUnit() throws Exception {
        initAds();
        // Before any load, the placement is not valid and has no info.
        assertFalse(MinovexAd.isValid("reward_main", "shop"));
        assertNull(MinovexAd.getValidAdInfo("reward_main", "shop"));
        load("reward_main");

        assertTrue(MinovexAd.isValid("reward_main", "shop"));
        AdUnitInfo info = MinovexAd.getValidAdInfo("reward_main", "shop");
        assertEquals("reward_max", info.getAdUnitId());
        assertEquals("rewarded", info.getAdType());
        assertEquals("AppLovin", info.getNetwork());
        // The ecpm, unit id, type and network of reward_max all come from the loaded unit.
        assertEquals(15.0, info.getEcpm(), 0);
    }
}
