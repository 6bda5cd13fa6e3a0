package com.applovin.sdk;

import android.content.Context;

import com.applovin.mediation.MaxSegmentCollection;

import java.util.List;

/**
 * Stand-in for the start configuration of AppLovin's SDK: the SDK key, mediation provider,
 * segments and the ad units to start networks for.
 */
public class AppLovinSdkInitializationConfiguration {
    private final String mSdkKey;
    private final String mMediationProvider;
    private final MaxSegmentCollection mSegmentCollection;
    /**
     * Only kept and printed here: no mediated network is started for these ad units, as MAX would.
     */
    private final List<String> mAdUnitIds;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        mSdkKey = builder.mSdkKey;
        mMediationProvider = builder.mMediationProvider;
        mSegmentCollection = builder.mSegmentCollection;
        mAdUnitIds = builder.mAdUnitIds;
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder(sdkKey);
    }

    public String getSdkKey() {
        return mSdkKey;
    }

    public MaxSegmentCollection getSegmentCollection() {
        return mSegmentCollection;
    }

    public List<String> getAdUnitIds() {
        return mAdUnitIds;
    }

    @Override
    public String toString() {
        return "{sdkKey=" + mSdkKey + ", mediation=" + mMediationProvider + ", segments=" + mSegmentCollection
                + ", adUnitIds=" + mAdUnitIds + "}";
    }

    public static class Builder {
        private final String mSdkKey;
        private String mMediationProvider;
        private MaxSegmentCollection mSegmentCollection;
        private List<String> mAdUnitIds;

        private Builder(String sdkKey) {
            mSdkKey = sdkKey;
        }

        public Builder setMediationProvider(String mediationProvider) {
            mMediationProvider = mediationProvider;
            return this;
        }

        public Builder setSegmentCollection(MaxSegmentCollection segmentCollection) {
            mSegmentCollection = segmentCollection;
            return this;
        }

        public Builder setAdUnitIds(List<String> adUnitIds) {
            mAdUnitIds = adUnitIds;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
