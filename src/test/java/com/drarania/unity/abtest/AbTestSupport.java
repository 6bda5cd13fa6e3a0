package com.drarania.unity.abtest;

import static com.drarania.usertag.UserTagTestSupport.idle;

import android.app.Activity;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.usertag.UserTagTestSupport;
import com.minovex.abtest.util.AbThreadUtil;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays Unity's part in the A/B tests: the game's activity, AbTestBridge calls, and the messages
 * that come back through UnityPlayer.
 */
public class AbTestSupport {
    public static final String SETTINGS = "{\"productionId\":\"yarn_match3d\",\"showLog\":true,\"dyeing\":true,\"updateByAccountId\":true}";

    /**
     * The user tags with the stand-in server running, or neither; then the group (and country).
     */
    public static void startGame(boolean withServer, String groupId, String country) throws Exception {
        UnityPlayer.currentActivity = withServer ? UserTagTestSupport.initUserTag() : Robolectric.buildActivity(Activity.class).setup().get();
        AbTestBridge.setGroupIdAndCountry(groupId, country);
        idle();
    }

    public static void init(String settings) {
        AbTestBridge.init(settings);
        idle();
    }

    public static List<String> messages(String method) {
        return UnityPlayer.getMessages("ABTestManager", method);
    }

    /**
     * Waits for this many messages to the method; returns the last.
     */
    public static String waitForMessage(String method, int count) throws InterruptedException {
        UserTagTestSupport.waitFor(() -> messages(method).size() >= count);
        List<String> messages = messages(method);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> json(String text) {
        return AbCenterUtil.getGson().fromJson(text, Map.class);
    }

    public static Object value(String key) {
        return json(AbTestBridge.getExperimentValue(key)).get(key);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> updateResult(String update) {
        return (Map<String, Object>) json(update).get("abResult");
    }

    /**
     * Runs the main looper, lets the result thread finish what it has, and runs what it posted.
     */
    public static void drain() throws InterruptedException {
        idle();
        CountDownLatch done = new CountDownLatch(1);
        AbThreadUtil.runOnSingleThread(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        idle();
    }
}
