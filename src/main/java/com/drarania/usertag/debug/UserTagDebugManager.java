package com.drarania.usertag.debug;

import com.drarania.usertag.UserTagProcessorManager;
import com.drarania.usertag.bridge.UserTagAdData;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;

/**
 * The debug install time and user id, kept until recovered, and test eCPMs for the ad value tags.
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
        return SpManager.getSharedProxy(LifeCycleManager.get().getApplication(), SpManager.SP_DEBUG);
    }

    /**
     * 0 when not set.
     */
    public long getInstallTime() {
        return getSp().getLong(KEY_INSTALL_TIME);
    }

    /**
     * 0 recovers the real install time.
     */
    public void setInstallTime(long installTime) {
        getSp().setLong(KEY_INSTALL_TIME, installTime);
        UserTagProcessorManager.get().onDebugChange();
    }

    public String getUserId() {
        return getSp().getString(KEY_USER_ID);
    }

    /**
     * An empty id recovers none.
     */
    public void setUserId(String userId) {
        getSp().setString(KEY_USER_ID, userId);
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
