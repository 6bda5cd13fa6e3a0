/*
 * Works out an A/B result from a V6 config and the user's tags by running five calculation modules
 * in a fixed order and merging what they return. Each module is built with the same context,
 * dyeing flag, caller source and one ConfigChecker. The keep-hitting result feeds the regular
 * experiment step and the dependency step. The flow domain list feeds the regular experiment step
 * and the strategy step. Only the strategy and dependency maps go into the final data map, with
 * dependency entries overriding strategy entries for the same key.
 */
package com.drarania.abcenter.calculate.v6;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.BaseAbCalculator;
import com.drarania.abcenter.calculate.v6.module.ExpDependencyModule;
import com.drarania.abcenter.calculate.v6.module.ExpModule;
import com.drarania.abcenter.calculate.v6.module.FlowDomainModule;
import com.drarania.abcenter.calculate.v6.module.KeepHitExpModule;
import com.drarania.abcenter.calculate.v6.module.StrategyModule;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterLogUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shunt Center calculator - V6 version
 */
public class AbCalculatorV6 extends BaseAbCalculator {

    public AbCalculatorV6(Context context, AbCenterHelper.From from, boolean isDyeing) {
        super(context, from, isDyeing);
    }

    @Override
    public AbResult calculateAbResult(AbConfigV6 abConfig, AbUserTagData abUserTagData) {
        // The method returns this object on every path, so callers get an empty result rather than
        // null when the config is missing.
        AbResult abResult = new AbResult();
        if (abConfig == null) {
            return abResult;
        }
        AbCenterHelper.From from = getFrom();
        // This one checker, built from the config's version code and the caller source, is passed
        // to every module constructed below.
        ConfigChecker configChecker = new ConfigChecker(abConfig.getVersionCode(), from);
        // Step 1: Calculate dyeing or continuous hitting experiments
        KeepHitExpModule keepHitExpModule = new KeepHitExpModule(getContext(), isDyeing(), from, configChecker);
        // Kept for later: ExpModule and ExpDependencyModule both take this result, and ExpModule
        // is also given the module instance itself.
        KeepHitExpModule.KeepHitExpResult keepHitExpResult = keepHitExpModule.calculate(abConfig);
        // The JSON conversion only runs when logging is on, and the null checks let a missing
        // keep-hitting result be logged as null.
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 keepHitExpIds: " + (keepHitExpResult == null ? null : AbCenterUtil.toJsonString(keepHitExpResult.getExpIdSet())));
            AbCenterLogUtil.log("v6 keepHitExpLayerIds: " + (keepHitExpResult == null ? null : AbCenterUtil.toJsonString(keepHitExpResult.getLayerIdSet())));
            AbCenterLogUtil.log("v6 keepHitExpGroupData: " + (keepHitExpResult == null ? null : AbCenterUtil.toJsonString(keepHitExpResult.getAbExpGroupData())));
        }

        // Step 2: Calculate flow domain
        FlowDomainModule flowDomainModule = new FlowDomainModule(getContext(), isDyeing(), from, configChecker);
        // The same list is later handed to ExpModule and StrategyModule, and StrategyModule uses
        // its domain IDs to pick which strategies apply.
        List<AbResult.AbFlowDomainResult> flowDomainResultList = flowDomainModule.calculate(abConfig);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 flowDomainResult: " + AbCenterUtil.toJsonString(flowDomainResultList));
        }

        // Step 3: Calculate regular experiments
        ExpModule expModule = new ExpModule(getContext(), isDyeing(), from, configChecker, keepHitExpModule);
        ExpModule.ExpResult expResult = expModule.calculate(abConfig, abUserTagData, flowDomainResultList, keepHitExpResult);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 normalExpGroupData: " + (expResult == null ? null : AbCenterUtil.toJsonString(expResult.getAbExpGroupData())));
            AbCenterLogUtil.log("v6 emptyExpResult: " + (expResult == null ? null : AbCenterUtil.toJsonString(expResult.getEmptyTagSet())));
        }

        // Step 4: Calculate dependent experiments
        ExpDependencyModule expDependencyModule = new ExpDependencyModule(getContext(), isDyeing(), from, configChecker);
        // This step takes both the keep-hitting and regular experiment results, and its map is the
        // only experiment output merged into allDataMap below.
        Map<String, AbResult.AbResultData> expDependencyData = expDependencyModule.calculate(abConfig, keepHitExpResult, expResult);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 allExpExpResult: " + AbCenterUtil.toJsonString(expDependencyData));
        }

        // Step 5: Calculate strategies
        StrategyModule strategyModule = new StrategyModule(getContext(), isDyeing(), from, configChecker);
        // StrategyModule.calculate returns null when no strategy applies, which addAbResult treats
        // as nothing to add.
        Map<String, AbResult.AbResultData> strategyDataMap = strategyModule.calculate(abConfig, abUserTagData, flowDomainResultList);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 strategyResult: " + AbCenterUtil.toJsonString(strategyDataMap));
        }

        // Step 6: Integrate results
        abResult.setVersionCode(abConfig.getVersionCode());
        abResult.setFlowDomainResultList(flowDomainResultList);
        // The empty-tag set is only copied when the regular experiment step produced a result;
        // otherwise the field keeps AbResult's default.
        if (expResult != null) {
            abResult.setEmptyExpTagSet(expResult.getEmptyTagSet());
        }
        // Added from low priority to high priority, so later entries override earlier ones
        Map<String, AbResult.AbResultData> allDataMap = new HashMap<>();
        // Strategy
        addAbResult(allDataMap, strategyDataMap);
        // Dependent experiment
        addAbResult(allDataMap, expDependencyData);
        // Example: if strategies give key "k" value A and the dependency step gives "k" value B,
        // the map ends with "k" to B because the dependency map was added second.
        abResult.setAllDataMap(allDataMap);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 finalAbResult: " + AbCenterUtil.toJsonString(abResult));
        }

        return abResult;
    }

    /**
     * Copies entries into allDataMap and replaces any value already stored under the same key, so
     * the order of calls sets priority. Null or empty maps, empty keys and null values are
     * skipped, so a missing entry never removes an earlier one.
     */
    private void addAbResult(Map<String, AbResult.AbResultData> allDataMap, Map<String, AbResult.AbResultData> otherMap) {
        if (CheckUtil.isMapNullOrEmpty(otherMap)) {
            return;
        }

        for (String key : otherMap.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            AbResult.AbResultData value = otherMap.get(key);
            if (value == null) {
                continue;
            }
            allDataMap.put(key, value);
        }
    }

    @Override
    public void markKeepHittingDyeing(String groupTag, String keepHitKey) {
        // Handled by a static method on KeepHitExpModule, passing this calculator's context and
        // caller source.
        KeepHitExpModule.markKeepHittingDyeing(getContext(), groupTag, keepHitKey, getFrom());
    }
}
