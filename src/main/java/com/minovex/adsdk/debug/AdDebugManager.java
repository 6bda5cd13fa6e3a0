package com.minovex.adsdk.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.adsdk.core.config.AdLifecycleManager;

/**
 * Developers' switches, kept in the SharedPreferences file "adsdk_debug" (set them with a
 * debugging tool): a test ad config or algorithm config from the assets, the stage server, the
 * algorithm flow domain forced, and the algorithm server's debug mode. All off by default.
 */
public class AdDebugManager {
    private static final String SP_NAME = "adsdk_debug";

    public static AdDebugManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AdDebugManager singleton = new AdDebugManager();
    }

    private AdDebugManager() {
    }

    private SharedPreferences sp() {
        Context context = AdLifecycleManager.get().getApplication();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private boolean is(String key) {
        SharedPreferences sp = sp();
        return sp != null && sp.getBoolean(key, false);
    }

    private String name(String key) {
        SharedPreferences sp = sp();
        return sp == null ? "" : sp.getString(key, "");
    }

    public boolean isTestAdConfig() {
        return is("test_ad_config");
    }

    public String getTestAdConfigName() {
        return name("test_ad_config_name");
    }

    public boolean isTestAlgorithmAdConfig() {
        return is("test_algorithm_ad_config");
    }

    public String getTestAlgorithmAdConfigName() {
        return name("test_algorithm_ad_config_name");
    }

    public boolean isDevMode() {
        return is("dev_mode");
    }

    public boolean isForceAlgorithmFlowDomain() {
        return is("force_algorithm_flow_domain");
    }

    public boolean isAlgorithmTestMode() {
        return is("algorithm_test_mode");
    }
}
