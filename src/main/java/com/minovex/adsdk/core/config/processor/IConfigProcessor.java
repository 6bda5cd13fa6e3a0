package com.minovex.adsdk.core.config.processor;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.core.config.model.AdConfigResult;

/**
 * Makes the config to run with from one source (bundled or saved, remote, algorithm).
 */
public interface IConfigProcessor {
    AdConfigResult getAdConfigResult(AbUserTagData abUserTagData) throws Throwable;

    boolean isAlgorithmDomain(AbUserTagData abUserTagData) throws Throwable;
}
