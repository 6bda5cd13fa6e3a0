/*
 * Feeds ad fills and impressions through AdRevenueManager and checks the two ad-value tags. Each
 * fill sets dynamic_ad_value from that fill's eCPM bucket. ad_value is bucketed from interstitial
 * impressions alone and stays unset until one is counted.
 */
package com.drarania.usertag;

import static com.drarania.usertag.UserTagTestSupport.idle;
import static com.drarania.usertag.UserTagTestSupport.initUserTag;
import static com.drarania.usertag.UserTagTestSupport.tag;
import static org.junit.Assert.assertEquals;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.impression.AdRevenueManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdValueTest {

    /**
     * Builds a unit on one platform and one placement, so only the ad format and the eCPM differ
     * between calls.
     */
    private static AdUnit adUnit(AdType adType, double ecpm) {
        AdUnit adUnit = new AdUnit();
        adUnit.setPlatform(Platform.APPLOVINMAX);
        adUnit.setAdType(adType);
        adUnit.setPlacementId("inter_main");
        adUnit.setEcpm(ecpm);
        return adUnit;
    }

    @Test
    public void adRevenueEventsSetTheAdValueTags() throws Exception {
        initUserTag();
        assertEquals("unset", tag(UserTagKey.AD_VALUE));
        AdRevenueManager revenue = AdRevenueManager.get();

        // A fill of 12 lands in 10-20 for the dynamic tag but leaves ad_value unset, since no
        // impression has been counted yet.
        revenue.onAdFill(adUnit(AdType.INTERSTITIAL, 12));
        idle();
        assertEquals("10-20", tag(UserTagKey.DYNAMIC_AD_VALUE));
        assertEquals("unset", tag(UserTagKey.AD_VALUE));

        // ad_value is the mean of the interstitial impressions; other formats and 0 do not count
        revenue.onAdImpression(adUnit(AdType.INTERSTITIAL, 4));
        revenue.onAdImpression(adUnit(AdType.INTERSTITIAL, 8));
        revenue.onAdImpression(adUnit(AdType.REWARDED, 90));
        revenue.onAdImpression(adUnit(AdType.INTERSTITIAL, 0));
        idle();
        // Interstitials 4 and 8 count, while rewarded 90 and interstitial 0 do not, so the mean is
        // (4+8)/2 = 6, which falls in 5-10; the raw 6.0 is kept in the origin tag data.
        assertEquals("5-10", tag(UserTagKey.AD_VALUE));
        assertEquals(6.0, UserTagDispatcher.get().getUserTagData().getOriginTagData().get(UserTagKey.AD_VALUE));

        // A later fill of 55 replaces the dynamic tag outright, giving 50+, so that tag follows
        // the latest fill rather than an average.
        revenue.onAdFill(adUnit(AdType.INTERSTITIAL, 55));
        idle();
        assertEquals("50+", tag(UserTagKey.DYNAMIC_AD_VALUE));
    }
}
