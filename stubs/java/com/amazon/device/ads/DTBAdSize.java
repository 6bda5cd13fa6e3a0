package com.amazon.device.ads;

/**
 * Stand-in for an APS slot and its size in dp; full-screen slots have their own kind.
 */
public class DTBAdSize {
    private final int mWidth;
    private final int mHeight;
    private final String mSlotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        mWidth = width;
        mHeight = height;
        mSlotUuid = slotUuid;
    }

    public String getSlotUUID() {
        return mSlotUuid;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) {
            super(0, 0, slotUuid);
        }
    }
}
