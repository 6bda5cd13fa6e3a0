package com.minovex.adsdk.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A random id made once per install and kept, given to MAX as the user identifier.
 */
public class AdUuid {
    private static final String KEY_UUID = "ad_uuid";

    public static AdUuid get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AdUuid singleton = new AdUuid();
    }

    private AdUuid() {
    }

    public synchronized String getUuid(Context context) {
        SharedProxy sp = SharedProxy.getAdSdkSharedProxy(context);
        String uuid = sp.getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.setString(KEY_UUID, uuid);
        }
        return uuid;
    }
}
