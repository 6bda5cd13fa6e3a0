package com.minovex.adsdk.mediation.applovinmax;

import android.app.Application;

/**
 * Once MAX has started, hands the privacy choice made for it (the user has not opted out of the
 * sale of data) on to the Vungle SDK, which MAX mediates. An app without Vungle skips this.
 */
public class VunglePublisher {

    public static void publish(Application application) {
        try {
            Class.forName("com.vungle.ads.VunglePrivacySettings")
                    .getMethod("setCCPAStatus", boolean.class).invoke(null, true);
        } catch (Throwable ignored) {
        }
    }
}
