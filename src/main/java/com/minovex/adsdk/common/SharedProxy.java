package com.minovex.adsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A SharedPreferences file: the ad SDK's own, or the app's default one (where privacy strings
 * that other SDKs read are kept).
 */
public class SharedProxy {
    private static final String AD_SDK_SP = "adsdk_sp";
    private final SharedPreferences mSp;

    private SharedProxy(SharedPreferences sp) {
        mSp = sp;
    }

    public static SharedProxy getAdSdkSharedProxy(Context context) {
        return new SharedProxy(context.getSharedPreferences(AD_SDK_SP, Context.MODE_PRIVATE));
    }

    public static SharedProxy getDefaultSharedProxy(Context context) {
        return new SharedProxy(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public SharedPreferences getSp() {
        return mSp;
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void setString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }
}
