package com.applovin.sdk;

/**
 * Stand-in for the configuration that AppLovin's SDK reports when it has started.
 */
public class AppLovinSdkConfiguration {
    private final AppLovinSdkInitializationConfiguration mConfiguration;

    AppLovinSdkConfiguration(AppLovinSdkInitializationConfiguration configuration) {
        mConfiguration = configuration;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{" + mConfiguration + "}";
    }
}
