/*
 * Builds the AdConfigResult from whichever is newer, the bundled asset config or the saved local
 * config. It falls back to the asset chain when the local config is missing, older, or its
 * strategies do not resolve.
 */
package com.minovex.adsdk.core.config.processor;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import java.util.Map;

public class LocalConfigProcessor extends AbsConfigProcessor {

    public LocalConfigProcessor(AdInitParameter initParameter, AbCenterHelper abCenterHelper) {
        super(initParameter, abCenterHelper);
    }

    @Override
    public AdConfigResult getAdConfigResult(AbUserTagData abUserTagData) {
        String defaultConfig = getAssetsConfig();
        // The asset config is required even when a local file exists, because it is the fallback
        // for a bad local config.
        if (TextUtils.isEmpty(defaultConfig)) {
            throw new IllegalArgumentException("defaultConfigFile is null or empty");
        }

        String localConfig = getLocalConfig();
        if (TextUtils.isEmpty(localConfig)) {
            return getAssetsAdConfigResult(abUserTagData, defaultConfig);
        }

        long defaultVersionCode = getVersionCode(defaultConfig);
        long localVersionCode = getVersionCode(localConfig);
        // Strictly greater, so equal versionCodes keep the local config.
        if (defaultVersionCode > localVersionCode) {
            return getAssetsAdConfigResult(abUserTagData, defaultConfig);
        }

        LogUtil.i(TAG, "use local config, calculate local config abResult");
        AdConfig config = AdConfig.getFromJson(localConfig);
        AbConfigV5 abTestParams = config.getAbTestParams();
        Map<String, String> flowDomainData = getAbCenterHelper().calculateFlowDomain(abTestParams, abUserTagData);
        // Unlike the asset path there is no normal-domain retry; a failed local result goes
        // straight to the asset chain.
        AdConfigResult abResult = getAdConfigResult(config, abTestParams, abUserTagData, flowDomainData);
        if (abResult != null) {
            LogUtil.i(TAG, "local config abResult is right, use abResult");
            return abResult;
        }

        LogUtil.i(TAG, "local config abResult is wrong, calculate assets config abResult");
        return getAssetsAdConfigResult(abUserTagData, defaultConfig);
    }
}
