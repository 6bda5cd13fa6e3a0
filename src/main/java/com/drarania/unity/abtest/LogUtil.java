package com.drarania.unity.abtest;

import android.util.Log;

/**
 * Logging of the Unity bridge, under "UnityAbTest_" tags.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i("UnityAbTest_" + tag, String.valueOf(msg));
    }
}
