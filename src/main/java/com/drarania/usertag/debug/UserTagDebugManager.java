package com.drarania.usertag.debug;

import android.app.Application;

import com.drarania.usertag.UserTagProcessorManager;
import com.drarania.usertag.bridge.UserTagAdData;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;

/**
 * The debug install time and user id, kept until recovered, and test eCPMs for the ad value tags.
 * Before init there is nothing to keep them in: they read as not set, and setting them is dropped.
 */
public class UserTagDebugManager {
    public static final String KEY_USER_ID = "user_id";
    private static final String KEY_INSTALL_TIME = "install_time";

    public static UserTagDebugManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final UserTagDebugManager singleton = new UserTagDebugManager();
    }

    private UserTagDebugManager() {
    }

    private SpManager.SharedProxy getSp() {
        Application application = LifeCycleManager.get().getApplication();
        return application == null ? null : SpManager.getSharedProxy(application, SpManager.SP_DEBUG);
    }

    /**
     * 0 when not set.
     */
    public long getInstallTime() {
        SpManager.SharedProxy sp = getSp();
        return sp == null ? 0 : sp.getLong(KEY_INSTALL_TIME);
    }

    /**
     * 0 recovers the real install time.
     */
    public void setInstallTime(long installTime) {
        SpManager.SharedProxy sp = getSp();
        if (sp == null) {
            return;
        }
        sp.setLong(KEY_INSTALL_TIME, installTime);
        UserTagProcessorManager.get().onDebugChange();
    }

    public String getUserId() {
        SpManager.SharedProxy sp = getSp();
        return sp == null ? "" : sp.getString(KEY_USER_ID);
    }

    /**
     * An empty id recovers none.
     */
    public void setUserId(String userId) {
        SpManager.SharedProxy sp = getSp();
        if (sp == null) {
            return;
        }
        sp.setString(KEY_USER_ID, userId);
        UserTagProcessorManager.get().onDebugChange();
    }

    public void onAdFill(double ecpm) {
        UserTagProcessorManager.get().onAdFill(createAdData(ecpm, false));
    }

    public void onAdImpression(double ecpm, boolean isFacebook) {
        UserTagProcessorManager.get().onAdImpression(createAdData(ecpm, isFacebook));
    }

    private UserTagAdData createAdData(double ecpm, boolean isFacebook) {
        UserTagAdData adData = new UserTagAdData();
        adData.setEcpm(ecpm);
        adData.setCurrency("USD");
        adData.setAdFormat("interstitial");
        adData.setAdPlatform("debug");
        adData.setAdSource(isFacebook ? "facebook" : "debug");
        adData.setAdUnitName("debug");
        return adData;
    }
}
