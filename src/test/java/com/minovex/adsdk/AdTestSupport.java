package com.minovex.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.analyze.AnalyzeManager;
import com.drarania.usertag.UserTagTestSupport;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.utils.FileUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the ads as the game does: the stand-in server and the user tags first, then MinovexAd.
 */
public class AdTestSupport {
    public static final String PRODUCTION_ID = "yarn_match3d";

    /**
     * "success", or the error MinovexAd.init reported.
     */
    public static String init(AdInitParameter parameter) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        MinovexAd.init(parameter, new IInitListener() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onError(AdError error) {
                result.set(error.getErrorMessage());
            }
        });
        UserTagTestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * The user tags started, and a group id that the configs' split puts in the normal flow domain.
     */
    public static Activity startGame() throws Exception {
        Activity activity = UserTagTestSupport.initUserTag();
        AbCenterUtil.setGroupIdAndCountry(activity, "ad_test_user", null);
        return activity;
    }

    public static AdInitParameter parameter(Activity activity) {
        return new AdInitParameter(activity).setProductionId(PRODUCTION_ID).setShowLog(true);
    }

    /**
     * Starts the game and the ads with the bundled config (once in a test class).
     */
    public static Activity initAds() throws Exception {
        Activity activity = startGame();
        if (!AdConfigManager.get().isInit()) {
            init(parameter(activity));
        }
        return activity;
    }

    public static List<Bundle> events(String name) {
        return AnalyzeManager.getEvents(name);
    }

    /**
     * The events so far, once there are this many (events are sent from a worker thread).
     */
    public static List<Bundle> events(String name, int count) throws InterruptedException {
        waitFor(() -> AnalyzeManager.getEvents(name).size() >= count);
        return AnalyzeManager.getEvents(name);
    }

    /**
     * The events so far, once the stats thread has sent all that it was given.
     */
    public static List<Bundle> sentEvents(String name) throws InterruptedException {
        CountDownLatch sent = new CountDownLatch(1);
        ThreadUtils.runOnSingleThread(sent::countDown);
        sent.await(10, TimeUnit.SECONDS);
        return AnalyzeManager.getEvents(name);
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        UserTagTestSupport.waitFor(condition);
    }

    public static void idle() {
        UserTagTestSupport.idle();
    }

    /**
     * Keeps the game's callbacks as "kind:adUnitId".
     */
    public static class Recorder implements IADListener {
        public final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onAdLoaded(String adUnitId) {
            calls.add("loaded:" + adUnitId);
        }

        @Override
        public void onAdShow(String adUnitId) {
            calls.add("show:" + adUnitId);
        }

        @Override
        public void onAdShowFail(String adUnitId, AdError error) {
            calls.add("showFail:" + adUnitId);
        }

        @Override
        public void onAdClose(String adUnitId) {
            calls.add("close:" + adUnitId);
        }

        @Override
        public void onRewardedVideoCompleted(String adUnitId) {
            calls.add("reward:" + adUnitId);
        }

        public long count(String kind) {
            return calls.stream().filter(call -> call.startsWith(kind + ":")).count();
        }
    }

    /**
     * Loads the placement with a recorder as its listener and waits for the fill.
     */
    public static Recorder load(String placement) throws InterruptedException {
        Recorder recorder = new Recorder();
        MinovexAd.setADListener(placement, recorder);
        MinovexAd.load(placement);
        waitFor(() -> recorder.count("loaded") > 0);
        return recorder;
    }

    /**
     * Gives the user a group id that the bundled config's split puts in this flow domain, and a
     * device with 4 GB of RAM (the algorithm records nothing below 2 GB).
     */
    public static void enterFlowDomain(Activity activity, String domain) {
        AbConfigV5 abConfig = AdConfig.getFromJson(FileUtils.readAssetFileContent(activity, "minovex_ad_config.json")).getAbTestParams();
        AbCenterHelper helper = new AbCenterHelper(activity, AbCenterHelper.From.AD_SDK);
        for (int i = 0; !domain.equals(helper.calculateFlowDomain(abConfig, new AbUserTagData()).get("mo_flow_domain")); i++) {
            AbCenterUtil.setGroupIdAndCountry(activity, "group-" + i, null);
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4096L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }
}
