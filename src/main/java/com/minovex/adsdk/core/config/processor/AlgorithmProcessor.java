/*
 * Decides whether a user belongs to the algorithm flow domain. If so, it builds an AdConfigResult
 * from an algorithm config fetched remotely or, in debug mode, read from an asset.
 * isAlgorithmDomain must run first: it stores the base AdConfig and the user's flow-domain map in
 * fields that getAdConfigResult and updateAdConfigResult both read later. Each algorithm placement
 * becomes a StrategyResult keyed by its placement name, with "void" standing in for the strategy
 * id and for an empty plan id.
 */
package com.minovex.adsdk.core.config.processor;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.CheckAdConfig;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AlgorithmAdConfig;
import com.minovex.adsdk.core.config.model.AlgorithmPlacement;
import com.minovex.adsdk.core.config.model.Plan;
import com.minovex.adsdk.core.config.remote.AlgorithmConfigLoader;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.utils.FileUtils;
import com.minovex.adsdk.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlgorithmProcessor extends AbsConfigProcessor {

    /**
     * Set by isAlgorithmDomain and used as the base config of every generated result; null until
     * that call.
     */
    private AdConfig mAdConfig;

    /**
     * The user's calculated flow domain, recorded in every result built here.
     */
    private Map<String, String> mFlowDomainData;

    public AlgorithmProcessor(AdInitParameter initParameter, AbCenterHelper abCenterHelper) {
        super(initParameter, abCenterHelper);
    }

    @Override
    public boolean isAlgorithmDomain(AbUserTagData abUserTagData) throws Throwable {
        // Reloaded on each call, choosing between assets and the local file by versionCode.
        mAdConfig = getAdConfig();
        CheckAdConfig.checkConfig(mAdConfig);
        mFlowDomainData = getAbCenterHelper().calculateFlowDomain(mAdConfig.getAbTestParams(), abUserTagData);
        // A null map returns false even when the debug force switch is on, because the check below
        // runs only after this one.
        if (mFlowDomainData == null) {
            // 没有分流数据，不走算法域
            return false;
        }

        // 测试使用算法域名
        if (AdDebugManager.get().isForceAlgorithmFlowDomain()) {
            return true;
        }
        // True only when the domain value equals the algorithm value; a missing key gives false.
        return Utils.equals(mFlowDomainData.get(AbsConfigProcessor.AD_FLOW_DOMAIN_TAG),
                AbsConfigProcessor.AD_FLOW_DOMAIN_VALUE_ALGORITHM);
    }

    /**
     * Differs from getAdConfigResult in two ways: the caller picks the config type, and the loader
     * is given a 15000 ms timeout instead of its default.
     */
    public AdConfigResult updateAdConfigResult(AbUserTagData abUserTagData,
                                               AlgorithmConfigLoader.AlgorithmConfigType algorithmConfigType) throws Throwable {
        String algorithmAdConfigJson;
        if (AdDebugManager.get().isTestAlgorithmAdConfig()) {
            LogUtil.i(TAG, "updateAdConfigResult use assets testAlgorithmAdConfig");
            algorithmAdConfigJson = FileUtils.readAssetFileContent(getInitParameter().getContext(),
                    AdDebugManager.get().getTestAlgorithmAdConfigName());
        } else {
            LogUtil.i(TAG, "updateAdConfigResult get algorithmAdConfig from remote");
            // 超时时间设置15s
            AlgorithmConfigLoader algorithmConfigLoader = new AlgorithmConfigLoader(
                    getInitParameter(), 15000L);

            algorithmAdConfigJson = algorithmConfigLoader.
                    requestConfig(abUserTagData, algorithmConfigType);
        }
        AlgorithmAdConfig algorithmAdConfig = AlgorithmAdConfig.getFromJson(algorithmAdConfigJson);
        CheckAdConfig.checkAdConfig(algorithmAdConfig);
        // Relies on mAdConfig and mFlowDomainData left by a prior isAlgorithmDomain call.
        return getAdConfigResult(mAdConfig, algorithmAdConfig);
    }

    @Override
    public AdConfigResult getAdConfigResult(AbUserTagData abUserTagData) throws Throwable {
        String algorithmAdConfigJson;
        if (AdDebugManager.get().isTestAlgorithmAdConfig()) {
            LogUtil.i(TAG, "getAdConfigResult use assets testAlgorithmAdConfig");
            algorithmAdConfigJson = FileUtils.readAssetFileContent(getInitParameter().getContext(),
                    AdDebugManager.get().getTestAlgorithmAdConfigName());
        } else {
            LogUtil.i(TAG, "getAdConfigResult get algorithmAdConfig from remote");
            AlgorithmConfigLoader algorithmConfigLoader = new AlgorithmConfigLoader(getInitParameter());
            algorithmAdConfigJson = algorithmConfigLoader.
                    requestConfig(abUserTagData, AlgorithmConfigLoader.AlgorithmConfigType.CONFIG_TYPE_ALL);
        }
        AlgorithmAdConfig algorithmAdConfig = AlgorithmAdConfig.getFromJson(algorithmAdConfigJson);
        CheckAdConfig.checkAdConfig(algorithmAdConfig);
        return getAdConfigResult(mAdConfig, algorithmAdConfig);
    }

    /**
     * Placements sharing a placement name overwrite each other in the map, and the last one wins.
     */
    protected AdConfigResult getAdConfigResult(AdConfig adConfig, AlgorithmAdConfig algorithmAdConfig) {
        Map<String, AdConfigResult.StrategyResult> strategyResultMap = new HashMap<>();
        List<AlgorithmPlacement> algorithmPlacements = algorithmAdConfig.getPlacements();

        for (AlgorithmPlacement algorithmPlacement : algorithmPlacements) {
            Plan plan = algorithmPlacement.getPlan();
            String placementName = plan.getPlacementName();

            AdConfigResult.StrategyResult strategyResult = new AdConfigResult.StrategyResult();
            strategyResult.setStrategyId("void");
            strategyResult.setPlan(plan);

            String planId = algorithmPlacement.getPlanId();
            // Null or empty plan ids become "void"; the strategy id is always "void" because no
            // A/B strategy is involved.
            if (TextUtils.isEmpty(planId)) {
                planId = "void";
            }
            strategyResult.setPlanId(planId);
            strategyResultMap.put(placementName, strategyResult);
        }

        // An empty placements list yields an empty map, which is rejected here rather than
        // returned as a result.
        if (CheckUtil.isMapNullOrEmpty(strategyResultMap)) {
            LogUtil.i(TAG, "algorithm config is wrong, just return");
            throw new IllegalArgumentException("algorithm config is wrong");
        }

        return AdConfigResult.generate(adConfig, algorithmAdConfig, strategyResultMap, mFlowDomainData);
    }

    /**
     * The asset config is mandatory. The local file is used unless the asset versionCode is
     * strictly higher, so assets 4 with local 3 picks assets and a tie at 3 picks local. Unlike
     * LocalConfigProcessor, no A/B result is checked here.
     */
    private AdConfig getAdConfig() {
        String defaultConfig = getAssetsConfig();
        if (TextUtils.isEmpty(defaultConfig)) {
            throw new IllegalArgumentException("defaultConfigFile is null or empty");
        }
        String localConfig = getLocalConfig();
        if (TextUtils.isEmpty(localConfig)) {
            return AdConfig.getFromJson(defaultConfig);
        }
        long defaultVersionCode = getVersionCode(defaultConfig);
        long localVersionCode = getVersionCode(localConfig);
        if (defaultVersionCode > localVersionCode) {
            return AdConfig.getFromJson(defaultConfig);
        } else {
            return AdConfig.getFromJson(localConfig);
        }
    }

}
