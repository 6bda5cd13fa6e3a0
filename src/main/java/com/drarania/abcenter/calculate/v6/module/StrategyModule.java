package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v5.AbKeepHittingData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.model.v6.AbStrategy;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Strategy module - skips parameters kept by dyed keep-hitting groups and filters strategies by the hit flow domains
 */
public class StrategyModule extends BaseCalculateModule {

    public StrategyModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker) {
        super(context, isDyeing, from, configChecker);
    }

    /**
     * Returns null when there are no strategies or none survive the flow domain filter.
     * AbCalculatorV6.addAbResult treats null as nothing to add.
     */
    public Map<String, AbResult.AbResultData> calculate(AbConfigV6 abConfig, AbUserTagData abUserTagData, List<AbResult.AbFlowDomainResult> flowDomainResultList) {
        // Get all valid strategies
        List<AbStrategy> strategyList = getCalculateStrategyList(abConfig, flowDomainResultList);
        if (CheckUtil.isListNullOrEmpty(strategyList)) {
            return null;
        }

        // Calculate
        return calculateStrategy(abUserTagData, strategyList);
    }

    /**
     * Calculate strategies
     *
     * @param abUserTagData User tags
     * @param strategyList  List of strategies
     * @return Map, where the key is the parameter key, and the value is the result data for that parameter
     */
    private Map<String, AbResult.AbResultData> calculateStrategy(AbUserTagData abUserTagData, List<AbStrategy> strategyList) {
        ConfigChecker configChecker = getConfigChecker();

        Map<String, AbResult.AbResultData> abResultDataMap = new HashMap<>();
        // Sorts in place by descending priority. When no flow domain filter applies, the list
        // being sorted is the one returned by abConfig.getStrategyList(). Later matches overwrite
        // earlier ones, so among matching strategies for one key, the smallest priority value
        // wins. For example, with priorities 5 and 1, the value from priority 1 is kept. Null entries
        // sort first and are skipped below.
        strategyList.sort(Comparator.nullsFirst((o1, o2) -> Integer.compare(o2.getPriority(), o1.getPriority())));

        // Exclude strategies for keys that are kept by dyed keep-hitting groups
        List<String> excludeKeepHittingKeyList = AbKeepHittingData.getDyeingKeepHittingKeyList(getContext(), getFrom());

        for (AbStrategy abStrategy : strategyList) {
            if (configChecker.checkNull(abStrategy)) {
                continue;
            }
            if (configChecker.checkStringNullOrEmpty(abStrategy.getParamKey())) {
                continue;
            }
            if (configChecker.checkNull(abStrategy.getParamValue())) {
                continue;
            }
            // Exclude continuous hitting for dyeing experiments
            if (!CheckUtil.isListNullOrEmpty(excludeKeepHittingKeyList) && excludeKeepHittingKeyList.contains(abStrategy.getParamKey())) {
                continue;
            }

            // Condition not met
            if (isConditionNotMatch(abStrategy.getCondition(), abUserTagData)) {
                continue;
            }

            String tagKey = abStrategy.getParamKey();
            abResultDataMap.remove(tagKey);

            AbResult.AbResultData abResultData = new AbResult.AbResultData();
            abResultData.setType(AbResult.AbResultType.STRATEGY);
            abResultData.setGroupStatus(AbResult.AbGroupStatus.UNKNOWN);
            abResultData.setKey(tagKey);
            abResultData.setValue(abStrategy.getParamValue());
            abResultDataMap.put(tagKey, abResultData);
        }
        return abResultDataMap;
    }

    /**
     * Get valid strategies based on the hit flow domains
     */
    private List<AbStrategy> getCalculateStrategyList(AbConfigV6 abConfig, List<AbResult.AbFlowDomainResult> flowDomainResultList) {
        ConfigChecker configChecker = getConfigChecker();

        // abConfig is assumed non-null here, because the caller returns early on a null config.
        List<AbStrategy> strategyList = abConfig.getStrategyList();
        if (CheckUtil.isListNullOrEmpty(strategyList)) {
            return null;
        }
        if (CheckUtil.isListNullOrEmpty(flowDomainResultList)) {
            // With no flow domain hit, every strategy is returned unfiltered, including those
            // without a flow domain id.
            return strategyList;
        }
        List<String> flowDomainIdList = getAllFlowDomainIdList(flowDomainResultList);
        if (CheckUtil.isListNullOrEmpty(flowDomainIdList)) {
            return strategyList;
        }

        List<AbStrategy> calculateStrategyList = new ArrayList<>();
        for (AbStrategy abStrategy : strategyList) {
            if (configChecker.checkNull(abStrategy)) {
                continue;
            }
            // Once filtering applies, strategies without a flow domain id are dropped.
            if (configChecker.checkStringNullOrEmpty(abStrategy.getFlowDomainId())) {
                continue;
            }

            if (!flowDomainIdList.contains(abStrategy.getFlowDomainId())) {
                continue;
            }

            calculateStrategyList.add(abStrategy);
        }

        return calculateStrategyList;
    }
}
