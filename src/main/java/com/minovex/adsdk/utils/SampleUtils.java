package com.minovex.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.adsdk.core.config.AdLifecycleManager;

import java.util.Random;

/**
 * The user's sample number, 1 to 100, drawn once and kept: a placement sends its ad events for
 * users whose number is within its sample rate.
 */
public class SampleUtils {
    private static final String KEY_SAMPLE_NUMBER = "sample_number";
    private static volatile int sSampleNumber;

    public static int getRandomNumberForSample() {
        if (sSampleNumber == 0) {
            synchronized (SampleUtils.class) {
                if (sSampleNumber == 0) {
                    SharedPreferences sp = AdLifecycleManager.get().getApplication()
                            .getSharedPreferences("adsdk_sp", Context.MODE_PRIVATE);
                    int number = sp.getInt(KEY_SAMPLE_NUMBER, 0);
                    if (number == 0) {
                        number = new Random().nextInt(100) + 1;
                        sp.edit().putInt(KEY_SAMPLE_NUMBER, number).apply();
                    }
                    sSampleNumber = number;
                }
            }
        }
        return sSampleNumber;
    }
}
