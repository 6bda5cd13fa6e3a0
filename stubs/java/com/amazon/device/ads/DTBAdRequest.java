package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for an APS bid request: answered on the main looper, with a bid for the slot once
 * AdRegistration has an app key, else with an error.
 */
public class DTBAdRequest {
    private DTBAdSize mSize;

    public void setSizes(DTBAdSize... sizes) {
        mSize = sizes.length > 0 ? sizes[0] : null;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRegistration.isInitialized() && mSize != null) {
                callback.onSuccess(new DTBAdResponse(mSize.getSlotUUID()));
            } else {
                callback.onFailure(new AdError(-1, "aps not initialized"));
            }
        });
    }
}
