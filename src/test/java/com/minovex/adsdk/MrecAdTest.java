/*
 * Checks the MREC format through MinovexAd. A banner placement set to HEIGHT_LARGE and the mrec
 * placement must both show a MAX view in MREC format. The test also counts the mrec placement's
 * sent show events to see how many refreshes a resumeAd without a pause leads to.
 */
package com.minovex.adsdk;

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
import com.minovex.adsdk.common.BannerSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MrecAdTest {

    @Test
    public void largeBannerAndMrecPlacementShowMrecs() throws Exception {
        Activity activity = initAds();
        // The size is set before the banner is loaded and shown.
        MinovexAd.setBannerSize("banner_main", BannerSize.HEIGHT_LARGE);
        FrameLayout bannerContainer = new FrameLayout(activity);
        FrameLayout mrecContainer = new FrameLayout(activity);
        load("banner_main");
        load("mrec_main");
        MinovexAd.showBanner("banner_main", bannerContainer, "home_bottom");
        MinovexAd.showBanner("mrec_main", mrecContainer, "pause_menu");
        AdTestSupport.idle();

        for (FrameLayout container : new FrameLayout[]{bannerContainer, mrecContainer}) {
            // Each container's first child must be the MAX view the placement added.
            MaxAdView view = (MaxAdView) container.getChildAt(0);
            assertSame(MaxAdFormat.MREC, view.getAdFormat());
        }
        // a resume without a pause restarts the one refresh timer rather than adding a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Resumed 10 s after the first show, with no pause before it.
        MinovexAd.resumeAd("mrec_main");
        AdTestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Two shows means the first one plus one refresh in the 40 s since; a second timer would
        // add more.
        assertEquals(2, sentEvents("adsdk_ad_show").stream().filter(e -> "mrec_main".equals(e.getString("placement"))).count());
    }
}
