package com.minovex.adsdk.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.LogUtil;

/**
 * Keeps the game's UID2 token in the ad SDK's preferences under "uid2_token", where MAX's start
 * reads it and a change of it is pushed to MAX and OpenWrap.
 */
public class Uid2PluginManager {
    private static final String TAG = "ADSDK_Uid2PluginManager";
    public static final String KEY_UID2_TOKEN = "uid2_token";

    public static void init(Context context) {
        String token = SharedProxy.getAdSdkSharedProxy(context).getString(KEY_UID2_TOKEN, "");
        LogUtil.i(TAG, "init, has uid2 token: " + !TextUtils.isEmpty(token));
    }

    public static void registerUid2(Context context, String token) {
        if (context == null || TextUtils.isEmpty(token)) {
            return;
        }
        SharedProxy.getAdSdkSharedProxy(context).setString(KEY_UID2_TOKEN, token);
    }
}
