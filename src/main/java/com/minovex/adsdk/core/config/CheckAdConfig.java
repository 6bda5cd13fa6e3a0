/*
 * Validates a parsed ad configuration and derives the global-only AB config from it. checkConfig
 * walks the AB test params, every strategy with its plan and ad units, the network configs and the
 * placement names. It throws IllegalArgumentException naming the first field that fails.
 * checkAssetsConfig runs that validation and then builds a new AbConfigV5 holding only experiments
 * that apply to all users on the normal flow domain, requiring every placement to be covered by
 * one. A separate overload applies a lighter version of the same checks to an AlgorithmAdConfig.
 */
package com.minovex.adsdk.core.config;

import android.text.TextUtils;

import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbExperiment;
import com.drarania.abcenter.model.v5.AbParamsBoundary;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AlgorithmAdConfig;
import com.minovex.adsdk.core.config.model.AlgorithmPlacement;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.OptionAdUnit;
import com.minovex.adsdk.core.config.model.Plan;
import com.minovex.adsdk.core.config.model.Strategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckAdConfig {

    public static final int SDK_INIT_ERROR_CHECK_CONFIG = 0;
    public static final int SDK_INIT_ERROR_PARSE_CONFIG = 1;

    /**
     * 检查配置，并返回只包含全局实验的配置
     */
    public static AbConfigV5 checkAssetsConfig(AdConfig adConfig) {
        // checkConfig has to run first, because checkGlobal reads the AB params, the experiment
        // list and the placement list without null checks and relies on that validation having
        // passed.
        checkConfig(adConfig);
        return checkGlobal(adConfig);
    }

    /**
     * Returns normally only when every check passes; otherwise the exception message starts with
     * the name of the offending field, for example "planId is null or empty".
     */
    public static void checkConfig(AdConfig adConfig) {
        checkNull(adConfig, "adConfig");

        // 检查abTestParams
        checkAbConfig(adConfig);

        // 检查adConfig
        checkAdConfig(adConfig);

    }

    /**
     * 判断是否有 placement 缺少对应的 StrategyResult
     */

    public static boolean isStrategyResultError(AdConfig adConfig, Map<String, AdConfigResult.StrategyResult> resultMap){
        // A null map counts as an error; otherwise every placement name must map to a non-null
        // result, and extra keys are ignored, e.g. placements [a, b] with map {a: r} gives true.
        if(resultMap == null){
            return true;
        }
        for(String value : adConfig.getPlacementList()){
            AdConfigResult.StrategyResult strategyResult = resultMap.get(value);
            if(strategyResult == null){
                return true;
            }
        }
        return false;
    }

    private static AbConfigV5 checkGlobal(AdConfig adConfig) {
        AbConfigV5 abConfig = adConfig.getAbTestParams();
        List<AbExperiment> resultList = new ArrayList<>();

        Set<String> placements = new HashSet<>();

        for (AbExperiment value : abConfig.getExperimentList()) {
            // Null entries and entries without a key are skipped, since the key is what ties an
            // experiment to a placement.
            if (value == null || TextUtils.isEmpty(value.getKey())) {
                continue;
            }
            // 检查 boundary
            AbParamsBoundary boundary = value.getBoundary();
            // An experiment whose boundary is null is never added to the result.
            if(boundary != null) {
                // Any targeting condition that is set restricts the experiment to a subset of
                // users, so it is not global and is skipped. hasAdIdentify counts as unrestricted
                // when empty or "all" in any case. firstAppVersionNum goes through string2Long, so
                // a missing or non-numeric value reads as 0 and does not disqualify. An empty or
                // missing flow-domain list also skips the experiment.
                if (isListValid(boundary.getCountries()) ||
                        (!TextUtils.isEmpty(boundary.getHasAdIdentify()) && !"all".equalsIgnoreCase(boundary.getHasAdIdentify())) ||
                        isListValid(boundary.getDeviceCategory()) ||
                        isListValid(boundary.getMediaSource()) ||
                        isListValid(boundary.getCampaignId()) ||
                        isListValid(boundary.getLivingDaysRange()) ||
                        isListValid(boundary.getOsVersionRange()) ||
                        isListValid(boundary.getDeviceRamTypeRange()) ||
                        isListValid(boundary.getDeviceResolutionType()) ||
                        boundary.getCreateDt() > 0 ||
                        isListValid(boundary.getUserTags()) ||
                        string2Long(boundary.getFirstAppVersionNum()) > 0 ||
                        !isListValid(boundary.getFlowDomains())) {
                    continue;
                }
                // 只保留包含 normal 流量域的实验
                boolean normalFlow = false;
                // Qualifies only when some domain tagged "mo_flow_domain" lists "normal" among its
                // values; null domains are ignored and the scan stops at the first match.
                for(AbParamsBoundary.AbFlowDomain abFlowDomain : boundary.getFlowDomains()){
                    if(abFlowDomain == null){
                        continue;
                    }
                    if("mo_flow_domain".equals(abFlowDomain.getDomainTag()) && isListValid(abFlowDomain.getDomainTagValue()) && abFlowDomain.getDomainTagValue().contains("normal")){
                        normalFlow = true;
                        break;
                    }
                }

                if(normalFlow) {
                    resultList.add(value);
                    // The experiment key is recorded as a placement that has a global experiment.
                    placements.add(value.getKey());
                }
            }
        }
        // Every configured placement needs at least one qualifying experiment. For example,
        // placements [banner, splash] with a qualifying experiment only for banner throws for
        // splash.
        for (String placement : adConfig.getPlacementList()) {
            if (!placements.contains(placement)) {
                throw new IllegalArgumentException("placement = " + placement + " , not have global experiment");
            }
        }

        // Only the version code, the layers and the filtered experiment list are set on the new
        // config; flow-domain params from the source are not copied over.
        AbConfigV5 config = new AbConfigV5();
        config.setVersionCode(abConfig.getVersionCode());
        config.setLayers(abConfig.getLayers());

        config.setParams(resultList);

        return config;
    }

    private static void checkAbConfig(AdConfig adConfig) {
        AbConfigV5 abConfig = adConfig.getAbTestParams();
        checkNull(abConfig, "abTestParams");
        // Both the experiment list and the flow-domain params must be present and non-empty.
        checkListNullOrEmpty(abConfig.getExperimentList(), "params");
        checkListNullOrEmpty(abConfig.getFlowDomainParams(), "flow_domain_params");
    }

    private static void checkAdConfig(AdConfig adConfig) {
        checkListNullOrEmpty(adConfig.getStrategyList(), "strategyList");
        // Each strategy needs a plan id, at least one strategy id with every id non-empty, and a
        // plan with a name, a type and at least one ad unit.
        for (Strategy strategy : adConfig.getStrategyList()) {
            checkNull(strategy, "strategy");
            checkStringNullOrEmpty(strategy.getPlanId(), "planId");
            checkListNullOrEmpty(strategy.getStrategyIdList(), "strategyIdList");
            for(String value : strategy.getStrategyIdList()){
                checkStringNullOrEmpty(value, "strategyId");
            }
            // The null check comes before getPlan is dereferenced on the next lines.
            checkNull(strategy.getPlan(), "plan");
            Plan plan = strategy.getPlan();
            checkStringNullOrEmpty(plan.getPlacementName(), "placementName");
            checkStringNullOrEmpty(plan.getPlacementType(), "placementType");
            checkListNullOrEmpty(plan.getOptionAdUnits(), "optionAdUnits");
            for (OptionAdUnit o : plan.getOptionAdUnits()) {
                checkNull(o, "optionAdUnit");
                checkStringNullOrEmpty(o.getAdType(), "adType");
                checkStringNullOrEmpty(o.getAdUnitId(), "adUnitId");
                checkStringNullOrEmpty(o.getGroupName(), "groupName");
                checkStringNullOrEmpty(o.getIdType(), "idType");
                // Priority and price must be strictly positive, so 0 is rejected just like
                // negative values.
                checkInt(o.getPriority(), "priority");
                checkStringNullOrEmpty(o.getRequestNetwork(), "requestNetwork");
                checkDouble(o.getPrice(), "price");
            }
        }
        checkListNullOrEmpty(adConfig.getNetworkConfigList(), "networkConfig");
        for (NetworkConfig config : adConfig.getNetworkConfigList()) {
            checkNull(config, "networkConfig");
            checkStringNullOrEmpty(config.getAppId(), "appId");
            checkStringNullOrEmpty(config.getRequestNetwork(), "requestNetwork");
        }
        // Placements are checked last; because checks stop at the first failure, the reported
        // field follows this order.
        checkListNullOrEmpty(adConfig.getPlacementList(), "placementList");
        for (String value : adConfig.getPlacementList()) {
            checkStringNullOrEmpty(value, "placement");
        }
    }

    /**
     * Applies looser rules than the AdConfig version: no strategy ids, and no group name, priority
     * or price on ad units.
     */
    public static void checkAdConfig(AlgorithmAdConfig adConfig) {
        checkNull(adConfig, "algorithmAdConfig");
        checkListNullOrEmpty(adConfig.getPlacements(), "placements");
        for (AlgorithmPlacement p : adConfig.getPlacements()) {
            Plan plan = p.getPlan();
            checkNull(plan, "plan");
            checkStringNullOrEmpty(plan.getPlacementName(), "placementName");
            checkStringNullOrEmpty(plan.getPlacementType(), "placementType");
            checkListNullOrEmpty(plan.getOptionAdUnits(), "optionAdUnits");
            for (OptionAdUnit o : plan.getOptionAdUnits()) {
                checkNull(o, "optionAdUnit");
                checkStringNullOrEmpty(o.getAdType(), "adType");
                checkStringNullOrEmpty(o.getAdUnitId(), "adUnitId");
                checkStringNullOrEmpty(o.getIdType(), "idType");
                checkStringNullOrEmpty(o.getRequestNetwork(), "requestNetwork");
            }
        }
        checkListNullOrEmpty(adConfig.getNetworkConfig(), "networkConfig");
        for (NetworkConfig c : adConfig.getNetworkConfig()) {
            checkNull(c, "networkConfig");
            checkStringNullOrEmpty(c.getAppId(), "appId");
            checkStringNullOrEmpty(c.getRequestNetwork(), "requestNetwork");
        }
    }


    /**
     * Each helper throws IllegalArgumentException with the given field name as the message prefix.
     */
    private static void checkListNullOrEmpty(List<?> list, String msg) {
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException(msg + " is null or empty");
        }
    }

    private static void checkNull(Object obj, String msg) {
        if (obj == null) {
            throw new IllegalArgumentException(msg + " is null");
        }
    }

    private static void checkStringNullOrEmpty(String s, String msg) {
        if (TextUtils.isEmpty(s)) {
            throw new IllegalArgumentException(msg + " is null or empty");
        }
    }


    /**
     * checkInt and checkDouble both reject zero as well as negative values.
     */
    private static void checkInt(int i, String msg) {
        if (i <= 0) {
            throw new IllegalArgumentException(msg + " is <= 0");
        }
    }

    private static void checkDouble(double d, String msg) {
        if (d <= 0) {
            throw new IllegalArgumentException(msg + " is <= 0");
        }
    }


    public static boolean isListValid(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input, so checkGlobal treats such a
     * version number as unset.
     */
    private static long string2Long(String numberString) {
        try {
            return Long.parseLong(numberString);
        } catch (Throwable ignore) {

        }
        return 0L;
    }
}
