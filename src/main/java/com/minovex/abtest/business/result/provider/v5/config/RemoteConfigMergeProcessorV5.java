package com.minovex.abtest.business.result.provider.v5.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.minovex.abtest.model.AbInitParams;

/**
 * The remote v5 config replaces the saved one and gives the new set; a remote config without v5
 * leaves the saved set (null).
 */
public class RemoteConfigMergeProcessorV5 {
    private final LocalResultProcessorV5 mLocal;

    public RemoteConfigMergeProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        mLocal = new LocalResultProcessorV5(abInitParams, abCenterHelper);
    }

    public AbFinalData calculateAbResult(AbTotalConfig config, AbUserTagData userTag) {
        AbConfigV5 configV5 = config == null ? null : config.getAbConfigV5();
        return configV5 == null ? null : mLocal.calculateAndSave(configV5, userTag);
    }
}
