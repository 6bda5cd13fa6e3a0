/*
 * Builds an AdConfigResult from an ad configuration by running its A/B test parameters through
 * AbCenterHelper and mapping each resulting strategy id to a plan. Subclasses implement
 * getAdConfigResult(AbUserTagData). This base gives them readers for the bundled asset config and
 * the saved local file, a versionCode reader, and a fallback chain for the asset config. The core
 * path is calculateAbResult, then getStrategyResultMap, then the CheckAdConfig validation, then
 * AdConfigResult.generate. Flow-domain data plays two roles: one map drives the A/B calculation
 * and another is recorded in the result.
 */
package com.minovex.adsdk.core.config.processor;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.CheckAdConfig;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.Strategy;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbsConfigProcessor implements IConfigProcessor {

    /**
     * Key looked up in flow-domain maps. Its value is compared against the normal and algorithm
     * values below. getAssetsAdConfigResult builds a one-entry map with the normal value to force
     * the normal domain.
     */
    public static final String AD_FLOW_DOMAIN_TAG = "mo_flow_domain";
    public static final String AD_FLOW_DOMAIN_VALUE_NORMAL = "normal";
    public static final String AD_FLOW_DOMAIN_VALUE_ALGORITHM = "algorithm";

    public final String TAG = "ADSDK_ConfigProcessor";

    private final AdInitParameter mInitParameter;
    private final AbCenterHelper mAbCenterHelper;

    /**
     * Appended to the app's files directory by getLocalFile. It starts with a slash because the
     * path is joined by string concatenation.
     */
    private final String mConfigPathSuffix = "/learnings_ad_config/v5.4/ad_config.json";

    public AbsConfigProcessor(AdInitParameter initParameter, AbCenterHelper abCenterHelper) {
        mInitParameter = initParameter;
        mAbCenterHelper = abCenterHelper;
    }

    public AdInitParameter getInitParameter() {
        return mInitParameter;
    }

    public AbCenterHelper getAbCenterHelper() {
        return mAbCenterHelper;
    }

    /**
     * Tries three results in order: the user's calculated domain, then the normal domain with the
     * same test params, then a normal-domain result built from the params returned by
     * checkAssetsConfig. The last one is computed first so that a broken asset config fails before
     * any other work.
     */
    protected AdConfigResult getAssetsAdConfigResult(AbUserTagData abUserTagData, String assetsConfig) {
        LogUtil.i(TAG, "use assets config");
        AdConfig config = AdConfig.getFromJson(assetsConfig);
        AbConfigV5 realAbTestConfig = CheckAdConfig.checkAssetsConfig(config);
        AbConfigV5 abTestParams = config.getAbTestParams();

        // The domain the user was actually split into; every result below is tagged with this map,
        // even when it was computed with the forced normal domain.
        Map<String, String> calculateFlowDomainData = mAbCenterHelper.calculateFlowDomain(abTestParams, abUserTagData);
        LogUtil.i(TAG, "calculate assets config normal global abResult");
        Map<String, String> flowDomainData = new HashMap<>();
        flowDomainData.put(AD_FLOW_DOMAIN_TAG, AD_FLOW_DOMAIN_VALUE_NORMAL);
        // 按 normal 域计算 abResult，结果里标记的是实际分流出的域名数据
        AdConfigResult normalGlobalAbResult = getAdConfigResult(config, realAbTestConfig,
                abUserTagData, flowDomainData, calculateFlowDomainData);
        // This is the last fallback of the chain, and LocalConfigProcessor also ends in this
        // method, so a null here leaves nothing to fall back to.
        if (normalGlobalAbResult == null) {
            LogUtil.i(TAG, "assets config normal global abResult is wrong, just return");
            throw new IllegalArgumentException("assets config normal global abResult is wrong");
        }

        LogUtil.i(TAG, "calculate assets config abResult");
        // The four-argument overload uses the calculated domain both to compute the result and to
        // tag it.
        AdConfigResult abResult = getAdConfigResult(config, abTestParams, abUserTagData,
                calculateFlowDomainData);
        if (abResult != null) {
            LogUtil.i(TAG, "assets config abResult is right, use abResult");
            return abResult;
        }

        LogUtil.i(TAG, "assets config abResult is wrong, calculate assets normal config abResult");
        // Computed with the forced normal domain but tagged with the calculated one. For example,
        // a user split into the algorithm domain whose strategies do not resolve gets
        // normal-domain strategies in a result still tagged as algorithm.
        AdConfigResult normalAbResult = getAdConfigResult(config, abTestParams, abUserTagData,
                flowDomainData, calculateFlowDomainData);
        if (normalAbResult != null) {
            LogUtil.i(TAG, "assets config normal abResult is right, use abResult");
            return normalAbResult;
        }

        LogUtil.i(TAG, "assets config normal abResult is wrong, use normal global abResult");
        return normalGlobalAbResult;
    }

    /**
     * 计算和标记使用同一份域名数据
     */
    protected AdConfigResult getAdConfigResult(AdConfig adConfig, AbConfigV5 abTestConfig,
                                               AbUserTagData abUserTagData, Map<String, String> flowDomainData) {
        // The same map is used to compute the result and to tag it.
        return getAdConfigResult(adConfig, abTestConfig, abUserTagData, flowDomainData, flowDomainData);
    }

    /**
     * 域名计算相关的
     *
     * @param calculateFlowDomainData 用于计算AbConfig，最终返回的是哪个域名数据是根据它计算的
     * @param tagFlowDomainData       用于生成AdConfigResult
     */
    protected AdConfigResult getAdConfigResult(AdConfig adConfig, AbConfigV5 abTestConfig,
                                               AbUserTagData abUserTagData,
                                               Map<String, String> calculateFlowDomainData,
                                               Map<String, String> tagFlowDomainData) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "calculateFlowDomainData: " + calculateFlowDomainData);
            LogUtil.i(TAG, "tagFlowDomainData: " + tagFlowDomainData);
        }

        // The result's data maps keys to strategy ids, which getStrategyResultMap resolves against
        // adConfig.
        AbFinalData abResult = mAbCenterHelper.calculateAbResult(abTestConfig, abUserTagData,
                calculateFlowDomainData);

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "abResult: " + abResult.toJson());
        }

        // 计算出 abResult，和 adConfig 组合生成本次计算方案
        Map<String, AdConfigResult.StrategyResult> strategyResultMap = getStrategyResultMap(abResult, adConfig);
        if (CheckAdConfig.isStrategyResultError(adConfig, strategyResultMap)) {
            LogUtil.i(TAG, "abResult is wrong, just return");
            return null;
        }

        // The result is tagged with tagFlowDomainData, not with the map used for the calculation.
        return AdConfigResult.generate(adConfig, abResult, strategyResultMap, tagFlowDomainData);
    }

    /**
     * 根据abResult和Config生成strategyResultMap
     */
    protected Map<String, AdConfigResult.StrategyResult> getStrategyResultMap(AbFinalData abFinalData, AdConfig adConfig) {
        // Each data value is cast to String. A non-String value throws ClassCastException instead
        // of being skipped.
        Map<String, Object> data = abFinalData.getData();
        if (data == null || data.isEmpty()) {
            return null;
        }
        Map<String, AdConfigResult.StrategyResult> resultMap = new HashMap<>();

        for (String key : data.keySet()) {
            String strategyId = (String) data.get(key);
            Strategy strategy = adConfig.getStrategyById(strategyId);
            // Strategy ids missing from adConfig are skipped silently. Whether the resulting
            // partial or empty map is acceptable is left to CheckAdConfig.isStrategyResultError.
            if (strategy == null) {
                continue;
            }

            AdConfigResult.StrategyResult strategyResult = new AdConfigResult.StrategyResult();
            strategyResult.setStrategyId(strategyId);
            strategyResult.setPlan(strategy.getPlan());
            strategyResult.setPlanId(strategy.getPlanId());
            resultMap.put(key, strategyResult);
        }
        return resultMap;
    }

    protected String getAssetsConfig() {
        String configPath = mInitParameter.getDefaultConfigFileName();
        // With the debug test switch on, the named test asset replaces the default config file
        // name.
        if (AdDebugManager.get().isTestAdConfig()) {
            configPath = AdDebugManager.get().getTestAdConfigName();
        } // 测试配置

        return FileUtils.readAssetFileContent(mInitParameter.getContext(), configPath);
    }

    protected String getLocalConfig() {
        return FileUtils.readLocalFileContent(getLocalFile());
    }

    protected void saveLocalConfig(String config) {
        FileUtils.saveLocalFile(getLocalFile(), config);
    }

    public File getLocalFile() {
        return new File(mInitParameter.getContext().getFilesDir() + mConfigPathSuffix);
    }

    @Override
    public boolean isAlgorithmDomain(AbUserTagData abUserTagData) throws Throwable {
        return false;
    }

    /**
     * @param config 广告配置文件
     * @return 获取config 中的versionCode
     */
    protected long getVersionCode(String config) {
        // Stays 0 when the key is absent (optLong's default) or the text is not valid JSON. For
        // example, assets with versionCode 5 against an unparsable local file compare as 5 against
        // 0.
        long vc = 0;
        try {
            vc = new JSONObject(config).optLong("versionCode");
        } catch (Throwable e) {
        }
        return vc;
    }
}
