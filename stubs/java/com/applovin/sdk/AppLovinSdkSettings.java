package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin's SDK settings: keeps what it is given.
 */
public class AppLovinSdkSettings {
    private final Map<String, String> mExtraParameters = new HashMap<>();
    private boolean mVerboseLogging;
    private boolean mMuted;
    private String mUserIdentifier;

    public void setExtraParameter(String key, String value) {
        mExtraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return mExtraParameters;
    }

    /**
     * Only kept and printed by toString: this stub logs no more when it is true.
     */
    public void setVerboseLogging(boolean verboseLogging) {
        mVerboseLogging = verboseLogging;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void setUserIdentifier(String userIdentifier) {
        mUserIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return mUserIdentifier;
    }

    @Override
    public String toString() {
        return "AppLovinSdkSettings{verbose=" + mVerboseLogging + ", muted=" + mMuted + ", extras=" + mExtraParameters + "}";
    }
}
