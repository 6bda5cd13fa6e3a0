/*
 * In the algorithm flow domain, each way the algorithm config can fail still leaves the ads on the
 * bundled config. config_type records which way it went: 1002 when the server refuses the sign,
 * 1003 when the config fails its checks, and 1001 for the control group. configType changes only
 * the production id and calls AlgorithmManager directly, without a full init.
 */
package com.minovex.adsdk;

import static com.minovex.adsdk.AdTestSupport.enterFlowDomain;
import static com.minovex.adsdk.AdTestSupport.events;
import static com.minovex.adsdk.AdTestSupport.init;
import static com.minovex.adsdk.AdTestSupport.parameter;
import static com.minovex.adsdk.AdTestSupport.startGame;
import static com.minovex.adsdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.analyze.AnalyzeManager;
import com.minovex.adsdk.algorithm.AlgorithmManager;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.remote.AlgorithmConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmFallbackTest {

    private static int configType(Activity activity, String production) {
        // The key is the one AlgorithmTest succeeds with. The config type is the first element of
        // the returned pair.
        return AlgorithmManager.get().getAdConfigResult(parameter(activity).setProductionId(production).setSecretKey("yarn-secret-1"),
                new AbCenterHelper(activity, AbCenterHelper.From.AD_SDK), AbUserTagManager.get().generaAbUserTagData()).first;
    }

    @Test
    public void eachAlgorithmFailureFallsBackToTheBundledConfigWithItsType() throws Exception {
        Activity activity = startGame();
        enterFlowDomain(activity, "algorithm");
        // a wrong key: the server refuses the sign (network error)
        assertEquals("success", init(parameter(activity).setSecretKey("wrong-key")));
        waitFor(() -> !events("adsdk_core_init").isEmpty());
        assertEquals(1002, events("adsdk_core_init").get(0).getInt("config_type"));
        String interUnit = DataRepository.get().getPlacementAdUnit("inter_main").getAdUnits().get(0).getAdUnitId();
        // The fallback still uses the bundled interstitial units.
        assertTrue(interUnit.equals("inter_a_max") || interUnit.equals("inter_b_max"));

        // an algorithm config that fails the checks, then the control group (no algorithm config)
        assertEquals(1003, configType(activity, "yarn_algo_broken"));
        assertEquals(1001, configType(activity, "yarn_algo_control"));
        assertEquals("algo_control", AlgorithmConfigLoader.getControlAlgorithmTag());
        // setABTestTag writes the tag into the ad_ab_test_tag analytics property, which ends with
        // the control tag after the 1001 result.
        MinovexMixer.get().setABTestTag();
        assertTrue(AnalyzeManager.getEventProperty("ad_ab_test_tag").endsWith("algo_control"));
    }
}
