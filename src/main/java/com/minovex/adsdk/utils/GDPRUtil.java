package com.minovex.adsdk.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.minovex.adsdk.common.util.LogUtil;

/**
 * Whether GDPR applies to this user, as a consent tool leaves it in the app's default preferences
 * under the IAB TCF key.
 */
public class GDPRUtil {
    private static volatile boolean sGdprApplies;

    public static void init(Context context) {
        try {
            sGdprApplies = PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0) == 1;
        } catch (Throwable e) {
            sGdprApplies = false;
        }
        LogUtil.i("ADSDK_GDPRUtil", "gdpr applies: " + sGdprApplies);
    }
}
