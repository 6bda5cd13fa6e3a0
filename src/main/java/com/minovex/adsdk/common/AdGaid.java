package com.minovex.adsdk.common;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id (GAID), looked up once; empty when the user limits ad tracking or
 * the lookup fails.
 */
public class AdGaid {
    private volatile String mGaid;

    public static AdGaid getInstance() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AdGaid singleton = new AdGaid();
    }

    private AdGaid() {
    }

    public String getGaid(Context context) {
        if (mGaid == null) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                mGaid = info.isLimitAdTrackingEnabled() ? "" : info.getId();
            } catch (Throwable throwable) {
                return "";
            }
        }
        return mGaid;
    }
}
