/*
 * Drives the waterfall, MAX and bidding group loaders directly. The strategy only records the unit
 * ids it is asked for, and main-looper time is moved by hand so that retry delays can be timed.
 * Each test builds a group, calls load, feeds results back through reload, onLoadSuccess and the
 * bidding callbacks, and then checks the exact list of requests made so far.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.minovex.adsdk.ad.loader.BiddingAdGroupLoader;
import com.minovex.adsdk.ad.loader.MaxAdGroupLoader;
import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.loader.WaterfallAdGroupLoader;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.AdGroup;
import com.minovex.adsdk.core.AdGroupType;
import com.minovex.adsdk.core.AdUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The group loaders with a strategy that only records what they ask it to load.
 */
@RunWith(RobolectricTestRunner.class)
public class LoaderRulesTest {
    /**
     * Every load or bid request in order; bid requests carry a "bid:" prefix.
     */
    private final List<String> loads = new ArrayList<>();
    /**
     * The doAdapter methods are empty, so no network adapter ever runs and loaders only reach the
     * two recording methods.
     */
    private final BaseLoadStrategy strategy = new BaseLoadStrategy("inter_main") {
        @Override
        public void loadAdUnit(AdUnit adUnit) {
            loads.add(adUnit.getAdUnitId());
        }

        @Override
        public void biddingRequest(AdUnit adUnit) {
            loads.add("bid:" + adUnit.getAdUnitId());
        }

        @Override
        public void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        }

        @Override
        public void doAdapterBiddingRequest(Adapter adapter, AdUnit adUnit) {
        }
    };

    /**
     * Unit i gets id "unit"+i and the i-th ecpm, and every unit has a bid floor of 2. For example,
     * group(WATERFALL, 3, 9, 5) holds unit0 at 3, unit1 at 9 and unit2 at 5.
     */
    private static AdGroup group(AdGroupType type, double... ecpms) {
        List<AdUnit> adUnits = new ArrayList<>();
        for (int i = 0; i < ecpms.length; i++) {
            AdUnit adUnit = new AdUnit();
            adUnit.setAdUnitId("unit" + i);
            adUnit.setPlatform(Platform.ADMOB);
            adUnit.setAdType(AdType.INTERSTITIAL);
            adUnit.setEcpm(ecpms[i]);
            adUnit.setBidFloor(2);
            adUnits.add(adUnit);
        }
        AdGroup adGroup = new AdGroup(type);
        adGroup.setAdUnits(adUnits);
        return adGroup;
    }

    /**
     * Runs the main-looper tasks that come due within the given seconds, which is where the
     * loaders' delayed retries fire.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void waterfallLoadsFromTheHighestEcpmDownAndStartsOver() {
        // With ecpms 3, 9 and 5, the order must be unit1, unit2, unit0.
        WaterfallAdGroupLoader loader = new WaterfallAdGroupLoader(null, group(AdGroupType.WATERFALL, 3, 9, 5), strategy);
        loader.load();
        // A second load while one is pending adds no request.
        loader.load();
        assertEquals(List.of("unit1"), loads);
        // Each load error moves on to the next lower ecpm at once.
        loader.reload("unit1", ReloadOpportunity.LOAD_ERROR);
        loader.reload("unit2", ReloadOpportunity.LOAD_ERROR);
        loader.reload("unit0", ReloadOpportunity.LOAD_ERROR);
        assertEquals(List.of("unit1", "unit2", "unit0"), loads);
        // all failed: a new pass after 2 s
        advance(1);
        // One second after the last failure, no new pass has started yet.
        assertEquals(3, loads.size());
        advance(1);
        assertEquals(List.of("unit1", "unit2", "unit0", "unit1"), loads);
        // After a success, an AD_CLOSE reload requests the same unit at once, with no delay.
        loader.onLoadSuccess("unit1");
        loader.reload("unit1", ReloadOpportunity.AD_CLOSE);
        assertEquals("unit1", loads.get(4));
    }

    @Test
    public void mediationUnitRetriesWithGrowingDelayAndReloadsAfterUse() {
        MaxAdGroupLoader loader = new MaxAdGroupLoader(null, group(AdGroupType.MAX, 1), strategy);
        loader.load();
        loader.load();
        // Again, a repeated load while pending makes no second request.
        assertEquals(1, loads.size());
        loader.reload("unit0", ReloadOpportunity.LOAD_ERROR);
        // The first error retries after 2 s.
        advance(2);
        assertEquals(2, loads.size());
        loader.reload("unit0", ReloadOpportunity.LOAD_ERROR);
        // After the second error nothing happens within 3 s, and the retry comes at 4 s: the delay
        // grows.
        advance(3);
        assertEquals(2, loads.size());
        advance(1);
        assertEquals(3, loads.size());
        loader.onLoadSuccess("unit0");
        // After use, the reload is immediate: 4 requests with no time advanced.
        loader.reload("unit0", ReloadOpportunity.AD_CLOSE);
        assertEquals(4, loads.size());
    }

    @Test
    public void biddingLoadsTheHighestBidAboveItsFloor() {
        BiddingAdGroupLoader loader = new BiddingAdGroupLoader(null, group(AdGroupType.BIDDING, 1, 1, 1), strategy);
        loader.load();
        // load asks every unit for a bid before loading any.
        assertEquals(List.of("bid:unit0", "bid:unit1", "bid:unit2"), loads);
        loader.onLoadBiddingSuccess("unit0", price(1.5));
        loader.onLoadBiddingSuccess("unit1", price(4));
        loader.onLoadBiddingFail("unit2");
        // Once all three bids are in, only unit1's 4 is above the floor of 2, so its load is the
        // fourth request.
        assertEquals("unit1", loads.get(3));
        loader.onLoadSuccess("unit1");

        // no bid reaches the floor: a new round after 2 s
        loader.reload("unit1", ReloadOpportunity.AD_CLOSE);
        loader.onLoadBiddingSuccess("unit0", price(1.5));
        loader.onLoadBiddingFail("unit1");
        loader.onLoadBiddingFail("unit2");
        // The only bid is 1.5, below the floor, so nothing is loaded.
        assertEquals(7, loads.size());
        advance(2);
        // Two seconds later a new round of three bids is sent: 7 + 3 = 10.
        assertEquals(10, loads.size());
    }

    /**
     * ad_value holds the ecpm divided by 1000, e.g. 4 becomes 0.004.
     */
    private static Bundle price(double ecpm) {
        Bundle bundle = new Bundle();
        bundle.putDouble("ad_value", ecpm / 1000);
        return bundle;
    }
}
