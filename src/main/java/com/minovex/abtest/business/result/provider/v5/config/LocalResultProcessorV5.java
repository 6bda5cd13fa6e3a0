package com.minovex.abtest.business.result.provider.v5.config;

import android.content.SharedPreferences;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbUtil;

/**
 * The saved v5 parameter set, with the config and the user tags it was calculated from, and the
 * bundled config's set. The other v5 processors save through it.
 */
public class LocalResultProcessorV5 {
    private static final String KEY_CONFIG = "v5_config";
    private static final String KEY_RESULT = "v5_result";
    static final String KEY_TAG_AREA = "v5_tag_area";
    private final AbInitParams mAbInitParams;
    private final AbCenterHelper mAbCenterHelper;

    public LocalResultProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        mAbInitParams = abInitParams;
        mAbCenterHelper = abCenterHelper;
    }

    /**
     * Null before the first calculation.
     */
    public AbFinalData getLocalAbResult() {
        return AbFinalData.getFromJson(getSp().getString(KEY_RESULT, null));
    }

    /**
     * The bundled config's set, saved as the current one.
     */
    public AbFinalData calculateAbResult(AbUserTagData userTag) {
        return calculateAndSave(AbUtil.getDefaultConfig(mAbInitParams).getAbConfigV5(), userTag);
    }

    /**
     * The config of the saved set; null before the first calculation.
     */
    AbConfigV5 getSavedConfig() {
        return AbConfigV5.getFromJson(getSp().getString(KEY_CONFIG, null));
    }

    AbFinalData calculateAndSave(AbConfigV5 config, AbUserTagData userTag) {
        AbFinalData finalData = mAbCenterHelper.calculateAbResult(config, userTag);
        getSp().edit().putString(KEY_CONFIG, AbCenterUtil.toJsonString(config))
                .putString(KEY_RESULT, finalData.toJson())
                .putString(KEY_TAG_AREA, UserTagAreaChangeProcessorV5.getUserTagArea(config, userTag))
                .apply();
        return finalData;
    }

    SharedPreferences getSp() {
        return AbUtil.getSp(mAbInitParams.getContext());
    }
}
