/*
 * Requests a remote ad config and saves it as the local file when it is newer than the version
 * sent and its A/B calculation resolves. It returns null on every path that does not throw. Its
 * effect is the saved file, which LocalConfigProcessor later reads.
 */
package com.minovex.adsdk.core.config.processor;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.CheckAdConfig;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.remote.AdConfigLoader;
import com.minovex.adsdk.utils.ConfigUtils;

import java.util.Map;

public class RemoteConfigProcessor extends AbsConfigProcessor {

    public RemoteConfigProcessor(AdInitParameter initParameter, AbCenterHelper abCenterHelper) {
        super(initParameter, abCenterHelper);
    }

    @Override
    public AdConfigResult getAdConfigResult(AbUserTagData abUserTagData) throws Throwable {
        long remoteRequestVersionCode = ConfigUtils.getAdVersionCode();
        AdConfigLoader configLoader = new AdConfigLoader(getInitParameter());
        // The request carries the current version. A reply whose versionCode is not higher, such
        // as 7 for a request of 7, is checked but never saved.
        String remoteConfigJson = configLoader.requestConfig(remoteRequestVersionCode, abUserTagData);
        AdConfig remoteConfig = AdConfig.getFromJson(remoteConfigJson);
        CheckAdConfig.checkConfig(remoteConfig);

        if (remoteConfig.getVersionCode() > remoteRequestVersionCode) {
            LogUtil.i(TAG, "calculate remote config abResult");
            AbConfigV5 abTestParams = remoteConfig.getAbTestParams();
            Map<String, String> flowDomainData = getAbCenterHelper().calculateFlowDomain(abTestParams, abUserTagData);
            // Validation runs before saving so that a config whose strategies do not resolve never
            // replaces the local file.
            if (getAdConfigResult(remoteConfig, abTestParams, abUserTagData, flowDomainData) == null) {
                LogUtil.i(TAG, "remote config abResult is wrong, not save config");
                throw new IllegalArgumentException("remote config abResult is wrong, not save config");
            }

            LogUtil.i(TAG, "remote config abResult is right, save config");
            saveLocalConfig(remoteConfigJson);
        }
        return null;
    }
}
