package com.amazon.device.ads;

/**
 * Stand-in for an APS bid: the slot it is for.
 */
public class DTBAdResponse {
    private final String mSlotUuid;

    DTBAdResponse(String slotUuid) {
        mSlotUuid = slotUuid;
    }

    public String getSlotUuid() {
        return mSlotUuid;
    }
}
