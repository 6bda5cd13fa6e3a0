package com.minovex.abtest.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.util.AbCenterUtil;
import com.google.gson.reflect.TypeToken;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.model.AbTestData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The SDK's files: SharedPreferences "abtest_sp" (dyeing, the game's merged config, the saved
 * configs and results of the providers) and the bundled default config.
 */
public class AbUtil {
    private static final String KEY_DYEING_TAG = "dyeing_tag";
    private static final String KEY_MERGE_CONFIG = "merge_config";

    public static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("abtest_sp", Context.MODE_PRIVATE);
    }

    /**
     * The saved dyed tags with their times; empty when none.
     */
    public static Map<String, String> getLocalDyeingTag(Context context) {
        try {
            Map<String, String> map = AbCenterUtil.getGson().fromJson(getSp(context).getString(KEY_DYEING_TAG, null),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            if (map != null) {
                return map;
            }
        } catch (Throwable t) {
            AbTestLog.log("saved dyeing tag not read: " + t);
        }
        return new HashMap<>();
    }

    public static void saveDyeingTag(Context context, AbTestData abTestData) {
        getSp(context).edit().putString(KEY_DYEING_TAG, AbCenterUtil.toJsonString(abTestData.getDyeingTimeMap())).apply();
    }

    /**
     * Keeps the game's own config (AbTotalConfig JSON) for getDefaultConfig.
     */
    public static void saveMergeConfig(Context context, String configJson) {
        getSp(context).edit().putString(KEY_MERGE_CONFIG, configJson).apply();
    }

    /**
     * The bundled config (the asset named in the params), each part (v5, v6) of the game's merged
     * config replacing the asset's. Never null; its parts are null when neither has them.
     */
    public static AbTotalConfig getDefaultConfig(AbInitParams params) {
        AbTotalConfig asset = null;
        try (InputStream in = params.getContext().getAssets().open(params.getDefaultConfigFileName())) {
            asset = AbTotalConfig.getFromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Throwable t) {
            AbTestLog.log("default config not read: " + t);
        }
        AbTotalConfig merge = AbTotalConfig.getFromJson(getSp(params.getContext()).getString(KEY_MERGE_CONFIG, null));
        asset = asset == null ? new AbTotalConfig() : asset;
        if (merge == null) {
            return asset;
        }
        return new AbTotalConfig(merge.getAbConfigV5() != null ? merge.getAbConfigV5() : asset.getAbConfigV5(),
                merge.getAbConfigV6() != null ? merge.getAbConfigV6() : asset.getAbConfigV6());
    }
}
