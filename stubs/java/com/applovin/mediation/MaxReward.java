package com.applovin.mediation;

/**
 * Stand-in for a rewarded ad's reward.
 */
public class MaxReward {
    private final String mLabel;
    private final int mAmount;

    /**
     * Rewards are built directly through this public constructor here, whereas in AppLovin's SDK
     * MaxReward is an interface, not a class.
     */
    public MaxReward(String label, int amount) {
        mLabel = label;
        mAmount = amount;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getAmount() {
        return mAmount;
    }
}
