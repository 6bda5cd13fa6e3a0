/*
 * Starts as group player_2 with country JP and merges game config before init. The v5 part sets
 * welcome_gift behind a JP country boundary, and the v6 part sets ad_interval through a JP list
 * rule. Both take effect at OnInit although the device tag is US, and the analytics user property
 * records JP. After the remote result, ad_interval comes from the server's v6 while welcome_gift
 * still comes from the merged v5.
 */
package com.drarania.unity.abtest;

import static com.drarania.unity.abtest.AbTestSupport.SETTINGS;
import static com.drarania.unity.abtest.AbTestSupport.init;
import static com.drarania.unity.abtest.AbTestSupport.json;
import static com.drarania.unity.abtest.AbTestSupport.messages;
import static com.drarania.unity.abtest.AbTestSupport.startGame;
import static com.drarania.unity.abtest.AbTestSupport.updateResult;
import static com.drarania.unity.abtest.AbTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;

import com.drarania.analyze.AnalyzeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AbTestGroupCountryTest {

    @Test
    public void resultsFollowTheGroupAndCountrySet() throws Exception {
        startGame(true, "player_2", "JP");
        // The group id and country given to startGame are the ones the getters return.
        assertEquals("player_2", AbTestBridge.getGroupId());
        assertEquals("JP", AbTestBridge.getCountry());
        // the device's country tag is US: the country set decides a v5 boundary and a v6 rule
        AbTestBridge.mergeData("{\"v5\":{\"version_code\":2,\"params\":[{\"key\":\"welcome_gift\","
                + "\"boundary\":{\"countries\":[\"JP\"]},\"groups\":[{\"value\":\"jp_pack\",\"ratio\":100}]}]},"
                + "\"v6\":{\"version_code\":2,\"strategies\":[{\"param_key\":\"ad_interval\",\"param_value\":45,\"priority\":1,"
                + "\"condition\":{\"condition_groups\":[{\"condition_rules\":[{\"key\":\"country\",\"rule_type\":\"list\","
                + "\"op_type\":\"in\",\"value_type\":\"string\",\"value\":[\"JP\"]}]}]}}]}}");
        init(SETTINGS);
        Map<String, Object> first = json(waitForMessage("OnInit", 1));
        assertEquals("jp_pack", first.get("welcome_gift"));
        // 45 comes from the merged strategy, whose condition lists only JP.
        assertEquals(45L, first.get("ad_interval"));
        assertEquals("JP", AnalyzeManager.getUserProperty("abTestCountry"));

        waitForMessage("OnRemoteConfigResult", 1);
        // the server's config for JP: its own v6, no v5 (the v5 set stays)
        Map<String, Object> remote = updateResult(messages("OnUpdate").get(0));
        assertEquals(120L, remote.get("ad_interval"));
        // The server sent no v5, so the merged welcome_gift stays.
        assertEquals("jp_pack", remote.get("welcome_gift"));
    }
}
