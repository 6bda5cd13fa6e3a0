/*
 * Feeds AlgorithmControl a JSON config and checks its per-format counters. A shield holds back the
 * first shows of a format, and a request limit flags the show that reaches its count. The
 * foreground switch compares the time spent in the background with backgroundDuration.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.adsdk.algorithm.AlgorithmControl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmControlTest {

    @Test
    public void shieldAndRequestControlsCountShows() throws Exception {
        AlgorithmControl control = AlgorithmControl.get();
        control.createByJson(new JSONObject("{\"config\":{"
                + "\"requestControl\":{\"freqOverLimit\":{\"rewarded\":{\"allowed\":true,\"times\":3}},"
                + "\"foregroundSwitch\":{\"allowed\":true,\"backgroundDuration\":300}},"
                + "\"shieldControl\":{\"rewarded\":{\"allowed\":true,\"times\":2},\"banner\":{\"allowed\":false,\"times\":5}}}}"));

        List<Boolean> shows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Rewarded has a shield of 2, so the first two calls return false and every later one
            // returns true.
            shows.add(control.calcShowTiming("rewarded"));
        }
        assertEquals(List.of(false, false, true, true), shows);
        // The banner shield has allowed false, and interstitial has no entry, so both are shown.
        assertTrue(control.calcShowTiming("banner"));
        assertTrue(control.calcShowTiming("interstitial"));

        List<Boolean> requests = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            requests.add(control.addShowToReqCondition("rewarded"));
        }
        // Rewarded has a request limit of 3, so only the third call returns true and the fourth is
        // false again.
        assertEquals(List.of(false, false, true, false), requests);
        assertFalse(control.addShowToReqCondition("interstitial"));

        // A backgroundDuration of 300 s is 300,000 ms. Exactly that much does not trigger an
        // update; 1 ms more does.
        assertFalse(control.shouldUpdateOnFg(300_000));
        assertTrue(control.shouldUpdateOnFg(300_001));
    }
}
