/*
 * Simulates a restart by writing, before init, the files a previous process would leave behind. It
 * runs the v5 and v6 providers on the second yarn_match3d config in stubs/data/abtest.json, then
 * saves a dyeing of theme into 601_a. Init then starts from those saved results: OnInit already
 * shows the remote values 150 and 45, and the dyeing is restored.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.json;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.minovex.abtest.business.result.provider.v5.AbResultProviderV5;
import com.minovex.abtest.business.result.provider.v6.AbResultProviderV6;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.model.AbTestData;
import com.minovex.abtest.util.AbUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AbTestRestartTest {

    @Test
    public void aRestartStartsFromTheSavedResultsAndDyeing() throws Exception {
        startGame(false, "player_1", null);
        // the files that the last process left: the remote config's results, theme dyed
        Context context = UnityUtil.getContext();
        // Params and helper both have dyeing on, as the restarted SDK's would.
        AbInitParams params = new AbInitParams().setContext(context).setDyeing(true);
        AbCenterHelper helper = new AbCenterHelper(context, AbCenterHelper.From.ABTEST_SDK).setDyeing(true);
        AbUserTagData tags = new AbUserTagData();
        // Takes the data of entry 1 in the yarn_match3d array and parses it as the total config.
        AbTotalConfig remote = AbTotalConfig.getFromJson(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/abtest.json"))))
                .getJSONArray("yarn_match3d").getJSONObject(1).getJSONObject("data").toString());
        // Two separate v5 providers over the same params and helper: one runs init and one handles
        // the remote change.
        new AbResultProviderV5(params, helper).init(tags);
        new AbResultProviderV5(params, helper).onRemoteConfigChange(remote, tags);
        // Builds the test data from the v6 provider's result for the same remote config; the
        // second argument is null.
        AbTestData last = AbTestData.create(new AbResultProviderV6(params, helper).onRemoteConfigChange(remote, tags), null);
        last.dyeing("theme", "601_a");
        // Saves the dyed data with the SDK's own saver, so init reads it back as the last
        // process's.
        AbUtil.saveDyeingTag(context, last);

        init(SETTINGS);
        Map<String, Object> first = json(waitForMessage("OnInit", 1));
        assertEquals(150L, first.get("coin_reward"));
        assertEquals(45L, first.get("ad_interval"));
        assertEquals("601_a", AbTestBridge.getDyeingTag());
        assertTrue(AbTestBridge.isDyeing("theme"));
    }
}
