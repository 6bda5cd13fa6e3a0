package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for AppLovin's SDK (MAX; not served here): one instance per process, with its settings.
 * initialize keeps the configuration and reports on the main looper that the SDK has started.
 */
public class AppLovinSdk {
    private static AppLovinSdk sInstance;
    private final AppLovinSdkSettings mSettings = new AppLovinSdkSettings();
    private AppLovinSdkInitializationConfiguration mConfiguration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        mConfiguration = configuration;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onSdkInitialized(new AppLovinSdkConfiguration(configuration)));
    }

    public boolean isInitialized() {
        return mConfiguration != null;
    }

    public AppLovinSdkInitializationConfiguration getConfiguration() {
        return mConfiguration;
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger: " + mConfiguration);
    }
}
