package com.minovex.abtest.business.result.provider.v5.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbUtil;

/**
 * An app update whose bundled v5 config is newer (a higher version_code) than the saved one: the
 * bundled config replaces it, once for that app version. An older bundled config leaves the saved
 * (remote) one.
 */
public class LocalConfigMergeProcessorV5 {
    private static final String KEY_MERGE_APP_VERSION = "v5_merge_app_version";
    private final AbInitParams mAbInitParams;
    private final LocalResultProcessorV5 mLocal;

    public LocalConfigMergeProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        mAbInitParams = abInitParams;
        mLocal = new LocalResultProcessorV5(abInitParams, abCenterHelper);
    }

    public boolean needMergeConfig() {
        AbConfigV5 saved = mLocal.getSavedConfig();
        AbConfigV5 bundled = AbUtil.getDefaultConfig(mAbInitParams).getAbConfigV5();
        return saved != null && bundled != null && bundled.getVersionCode() > saved.getVersionCode()
                && !AbCenterUtil.getVersionName(mAbInitParams.getContext()).equals(mLocal.getSp().getString(KEY_MERGE_APP_VERSION, ""));
    }

    public AbFinalData calculateAbResult(AbUserTagData userTag) {
        return mLocal.calculateAbResult(userTag);
    }

    public void markConfigMerge() {
        mLocal.getSp().edit().putString(KEY_MERGE_APP_VERSION, AbCenterUtil.getVersionName(mAbInitParams.getContext())).apply();
    }
}
