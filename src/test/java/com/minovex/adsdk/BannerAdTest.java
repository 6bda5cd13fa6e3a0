/*
 * Shows a MAX banner in a container and drives its refresh timer with the paused main looper's
 * virtual clock. The test follows show events through resume, pause and destroy. Each advance
 * moves virtual time forward and runs any delayed work that falls due, so the event counts trace
 * the timer's state.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.initAds;
import static com.minovex.adsdk.AdTestSupport.load;
import static com.minovex.adsdk.AdTestSupport.sentEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    /**
     * idleFor moves Robolectric's main-looper clock forward and runs the delayed posts that fall
     * due, such as the refresh timer.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bannerShowsRefreshesPausesAndIsDestroyed() throws Exception {
        Activity activity = initAds();
        // With the adaptive banner off, the view is created in the plain BANNER format checked
        // below.
        MinovexAd.disableAdaptiveBanner();
        FrameLayout container = new FrameLayout(activity);
        load("banner_main");
        MinovexAd.showBanner("banner_main", container, "home_bottom");
        AdTestSupport.idle();

        MaxAdView banner = (MaxAdView) container.getChildAt(0);
        assertSame(MaxAdFormat.BANNER, banner.getAdFormat());
        assertEquals(1, events("adsdk_ad_show", 1).size());
        assertEquals(1, events("adsdk_mediation_callback_received", 1).size());

        // refreshed every 15 s, as configured; a resume without a pause restarts the one timer
        // rather than adding a second; not while paused
        advance(5);
        // At 5 s, resume restarts the timer, so the next refresh falls at 20 s. A second timer
        // would add a show at 15 s, making three instead of two.
        MinovexAd.resumeAd("banner_main");
        AdTestSupport.idle();
        advance(15);
        // sentEvents waits until the stats thread has sent everything it was given, because the
        // count must be exact, not just at least 2.
        assertEquals(2, sentEvents("adsdk_ad_show").size());
        MinovexAd.pauseAd("banner_main");
        AdTestSupport.idle();
        // Pausing logs the first banner duration.
        assertEquals(1, events("adsdk_banner_duration", 1).size());
        advance(30);
        // 30 s of virtual time while paused adds no show.
        assertEquals(2, events("adsdk_ad_show").size());
        MinovexAd.resumeAd("banner_main");
        AdTestSupport.idle();
        advance(15);
        // After resuming, 15 s brings the third show.
        assertEquals(3, events("adsdk_ad_show", 3).size());

        MinovexAd.destroy("banner_main");
        AdTestSupport.idle();
        assertEquals(0, container.getChildCount());
        // Destroying removes the view from the container and logs a second duration.
        assertEquals(2, events("adsdk_banner_duration", 2).size());
    }
}
