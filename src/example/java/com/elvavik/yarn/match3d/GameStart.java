/*
 * Runs the game's SDK calls in order inside one Robolectric test and prints what each returns. It
 * starts StubServer, initialises user tags and feeds them attribution and local tags, opens the
 * tag debug screen, drives the A/B bridge as Unity does and reads its answers from UnityPlayer's
 * recorded messages, then loads and shows every ad type. Asynchronous results are awaited with
 * waitFor, which pumps the main looper between checks; its time limit passes silently, so a step
 * that never finishes shows up only as odd output or a later exception.
 */
package com.elvavik.yarn.match3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.drarania.unity.abtest.AbTestBridge;
import com.drarania.usertag.UserTagDispatcher;
import com.drarania.usertag.UserTagInitParameter;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.MinovexAd;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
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
        // Started first and stopped only at the very end, so it stays up for every SDK call; if
        // any step throws, the stop at the end is never reached.
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UserTagDispatcher userTag = UserTagDispatcher.get();
        // Install time is three days back: 3 * 24 * 3600 * 1000 = 259,200,000 ms before now; the
        // int product 259,200 is far from overflow, and the final factor is a long.
        userTag.init(new UserTagInitParameter(activity)
                .setProductionId("yarn_match3d")
                .setLearningsId("learnings-0001")
                .setInstallTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        // Waits only for pay_level to exist, whatever its value.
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
        // pay_level must turn to "medium" after the attribution and local tags; if it never does,
        // waitFor still returns after ten seconds and the print shows the old value.
        waitFor(() -> "medium".equals(userTag.getUserTagData().getAllTagData().get("pay_level")));
        System.out.println("user tags after attribution and local tags: " + userTag.getUserTagData().getAllTagData());

        userTag.openDebugView(activity);
        // Runs the work queued on the main looper so the debug screen's start request is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null if openDebugView started no activity, in which case the print below throws
        // NullPointerException.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("debug screen opened: " + started.getComponent().getClassName());

        // the A/B test SDK as Unity calls it; its answers come back through UnitySendMessage
        UnityPlayer.currentActivity = activity;
        AbTestBridge.setGroupIdAndCountry("player_1", null);
        AbTestBridge.init("{\"productionId\":\"yarn_match3d\",\"dyeing\":true,\"updateByAccountId\":true}");
        // Done once the bridge has sent ABTestManager an OnRemoteConfigResult message; OnInit and
        // OnUpdate are printed without a wait of their own.
        waitFor(() -> !UnityPlayer.getMessages("ABTestManager", "OnRemoteConfigResult").isEmpty());
        System.out.println("A/B OnInit: " + UnityPlayer.getMessages("ABTestManager", "OnInit"));
        System.out.println("A/B OnUpdate: " + UnityPlayer.getMessages("ABTestManager", "OnUpdate"));
        System.out.println("A/B theme: " + AbTestBridge.getExperimentValue("theme"));
        AbTestBridge.dyeingTag("theme");
        // Pumps the main looper so anything dyeingTag posted has run before the dyeing state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("A/B dyeing tag: " + AbTestBridge.getDyeingTag() + ", all tags: " + AbTestBridge.getAllTag()
                + ", theme dyed: " + AbTestBridge.isDyeing("theme"));
        System.out.println("A/B experiments: " + AbTestBridge.getAllExperiments() + ", group: " + AbTestBridge.getGroupId());

        // the ads, as the game calls them: init, each ad type loaded and shown
        MinovexAd.init(new AdInitParameter(activity).setProductionId("yarn_match3d"), new IInitListener() {
            @Override
            public void onSuccess() {
                System.out.println("ads init: success");
            }

            @Override
            public void onError(AdError error) {
                System.out.println("ads init error: " + error);
            }
        });
        // CopyOnWriteArrayList lets callbacks append from any thread while waitFor's conditions
        // iterate the list without ConcurrentModificationException.
        List<String> adCallbacks = new CopyOnWriteArrayList<>();
        IADListener adListener = new IADListener() {
            @Override
            public void onAdLoaded(String adUnitId) {
                adCallbacks.add("loaded " + adUnitId);
            }

            @Override
            public void onAdShow(String adUnitId) {
                adCallbacks.add("shown " + adUnitId);
            }

            @Override
            public void onAdClose(String adUnitId) {
                adCallbacks.add("closed " + adUnitId);
            }

            @Override
            public void onRewardedVideoCompleted(String adUnitId) {
                adCallbacks.add("rewarded " + adUnitId);
            }
        };
        MinovexAd.setAdImpressionListener(adUnit -> System.out.println("impression: " + adUnit.getAdUnitId() + " eCPM " + adUnit.getEcpm()));
        // Each placement gets its listener before load, so its load callback reaches adCallbacks.
        for (String placement : Arrays.asList("inter_main", "reward_main", "app_open", "banner_main", "mrec_main", "native_main")) {
            MinovexAd.setADListener(placement, adListener);
            MinovexAd.load(placement);
        }
        // Six placements, six expected entries; the check is exact, so an extra callback arriving
        // first makes it miss and waitFor runs its full ten seconds.
        waitFor(() -> adCallbacks.size() == 6);
        for (String placement : Arrays.asList("inter_main", "reward_main", "app_open")) {
            String showId = MinovexAd.createShowId();
            System.out.println(placement + " ready: " + MinovexAd.isReady(placement, "level_end", showId)
                    + ", " + MinovexAd.getValidAdInfo(placement, "level_end"));
            MinovexAd.show(placement, "level_end", showId);
        }
        // The print below reads child 0 of each container, so it throws if showBanner or
        // showNative left one empty.
        FrameLayout banner = new FrameLayout(activity);
        FrameLayout mrec = new FrameLayout(activity);
        FrameLayout nativeAd = new FrameLayout(activity);
        MinovexAd.showBanner("banner_main", banner, "home_bottom");
        MinovexAd.showBanner("mrec_main", mrec, "pause_menu");
        MinovexAd.showNative("native_main", nativeAd, "result", MinovexAd.createShowId());
        // Three closes expected, one per full-screen show above; the banner, MREC and native views
        // do not count.
        waitFor(() -> adCallbacks.stream().filter(call -> call.startsWith("closed")).count() == 3);
        System.out.println("ad callbacks: " + adCallbacks);
        System.out.println("in the containers: " + banner.getChildAt(0).getClass().getSimpleName() + ", "
                + mrec.getChildAt(0).getClass().getSimpleName() + ", " + nativeAd.getChildAt(0).getClass().getSimpleName());
        System.out.println("ad A/B tag: " + MinovexAd.getAdAbTestTag());
        StubServer.stop();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds with a 50 ms sleep, ten seconds in all; the condition is checked
        // before each round, and running out of rounds throws nothing.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more pass after the loop so work posted by the last callback has run before the
        // caller reads results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
