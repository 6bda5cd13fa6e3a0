package com.drarania.unity.abtest;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

/**
 * The bridge's link to Unity: the UI thread, the game's activity and UnitySendMessage.
 */
public class UnityUtil {
    private static final String TAG = "UnityUtil";
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Always posts, so work runs after the caller returns, in call order.
     */
    public static void runOnUiThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    /**
     * The application context of Unity's current activity; null before it has one.
     */
    public static Context getContext() {
        Activity activity = UnityPlayer.currentActivity;
        return activity == null ? null : activity.getApplicationContext();
    }

    public static void unitySendMessage(String gameObject, String method, String message) {
        LogUtil.i(TAG, gameObject + "." + method + ": " + message);
        try {
            UnityPlayer.UnitySendMessage(gameObject, method, message);
        } catch (Throwable t) {
            LogUtil.i(TAG, "UnitySendMessage failed: " + t);
        }
    }
}
