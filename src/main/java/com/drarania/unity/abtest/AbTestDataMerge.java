package com.drarania.unity.abtest;

import com.minovex.abtest.util.AbUtil;

/**
 * Merges the game's own A/B config (AbTotalConfig JSON, {"v5": {...}, "v6": {...}}) into the
 * bundled one: each part it holds replaces the bundled part from the next calculation on, so the
 * game calls it before init.
 */
public class AbTestDataMerge {
    private static final String TAG = "AbTestDataMerge";

    public static void mergeData(String configData) {
        LogUtil.i(TAG, "mergeData: " + configData);
        AbUtil.saveMergeConfig(UnityUtil.getContext(), configData);
    }
}
