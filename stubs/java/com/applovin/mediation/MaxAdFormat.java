package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Stand-in for MAX's ad formats, with the banner sizes in dp.
 */
public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0, 0);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", 0, 0);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", 0, 0);

    private final String mLabel;
    private final int mWidth;
    private final int mHeight;

    private MaxAdFormat(String label, int width, int height) {
        mLabel = label;
        mWidth = width;
        mHeight = height;
    }

    public AppLovinSdkUtils.Size getSize() {
        return new AppLovinSdkUtils.Size(mWidth, mHeight);
    }

    /**
     * A banner as wide as the screen, with its height scaled to that width (at least the fixed one).
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int widthDp = Math.round(context.getResources().getDisplayMetrics().widthPixels / density);
        return new AppLovinSdkUtils.Size(widthDp, Math.max(mHeight, widthDp * mHeight / Math.max(mWidth, 1)));
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
