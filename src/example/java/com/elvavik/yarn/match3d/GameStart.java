package com.elvavik.yarn.match3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarania.unity.abtest.AbTestBridge;
import com.drarania.usertag.UserTagDispatcher;
import com.drarania.usertag.UserTagInitParameter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * The project's start: plays the game's part (a Unity app, not rebuilt here) under Robolectric,
 * with the stand-in server running. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UserTagDispatcher userTag = UserTagDispatcher.get();
        userTag.init(new UserTagInitParameter(activity)
                .setProductionId("yarn_match3d")
                .setLearningsId("learnings-0001")
                .setInstallTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        waitFor(() -> userTag.getUserTagData().getAllTagData().containsKey("pay_level"));
        System.out.println("user tags after init: " + userTag.getUserTagData().getAllTagData());

        Map<String, String> afData = new HashMap<>();
        afData.put("campaign_id", "1001");
        afData.put("campaign", "US_ROAS_puzzle");
        afData.put("agency", "none");
        afData.put("media_source", "Facebook Ads");
        userTag.setAfData(afData);
        userTag.addLocalTag("favorite_mode", "relax");
        userTag.addLocalTag("owned_skins", Arrays.asList("wool", "silk"));
        waitFor(() -> "medium".equals(userTag.getUserTagData().getAllTagData().get("pay_level")));
        System.out.println("user tags after attribution and local tags: " + userTag.getUserTagData().getAllTagData());

        userTag.openDebugView(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("debug screen opened: " + started.getComponent().getClassName());

        // the A/B test SDK as Unity calls it; its answers come back through UnitySendMessage
        UnityPlayer.currentActivity = activity;
        AbTestBridge.setGroupIdAndCountry("player_1", null);
        AbTestBridge.init("{\"productionId\":\"yarn_match3d\",\"dyeing\":true,\"updateByAccountId\":true}");
        waitFor(() -> !UnityPlayer.getMessages("ABTestManager", "OnRemoteConfigResult").isEmpty());
        System.out.println("A/B OnInit: " + UnityPlayer.getMessages("ABTestManager", "OnInit"));
        System.out.println("A/B OnUpdate: " + UnityPlayer.getMessages("ABTestManager", "OnUpdate"));
        System.out.println("A/B theme: " + AbTestBridge.getExperimentValue("theme"));
        AbTestBridge.dyeingTag("theme");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("A/B dyeing tag: " + AbTestBridge.getDyeingTag() + ", all tags: " + AbTestBridge.getAllTag()
                + ", theme dyed: " + AbTestBridge.isDyeing("theme"));
        System.out.println("A/B experiments: " + AbTestBridge.getAllExperiments() + ", group: " + AbTestBridge.getGroupId());
        StubServer.stop();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
