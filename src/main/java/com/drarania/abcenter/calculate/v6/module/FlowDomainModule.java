package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Flow domains: the domains of one domain tag split the users by ratio (hashed with the tag), then
 * the children of the hit domain split them again (hashed with its id), down to a leaf.
 */
public class FlowDomainModule extends BaseCalculateModule {

    public FlowDomainModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker) {
        super(context, isDyeing, from, configChecker);
    }

    /**
     * One result per domain tag, in config order; never null.
     */
    public List<AbResult.AbFlowDomainResult> calculate(AbConfigV6 abConfig) {
        List<AbResult.AbFlowDomainResult> resultList = new ArrayList<>();
        if (abConfig == null || getConfigChecker().checkListNullOrEmpty(abConfig.getFlowDomainList())) {
            return resultList;
        }
        Map<String, List<AbConfigV6.AbFlowDomain>> domainsByTag = new LinkedHashMap<>();
        for (AbConfigV6.AbFlowDomain domain : abConfig.getFlowDomainList()) {
            if (getConfigChecker().checkNull(domain) || getConfigChecker().checkStringNullOrEmpty(domain.getDomainTag())) {
                continue;
            }
            domainsByTag.computeIfAbsent(domain.getDomainTag(), k -> new ArrayList<>()).add(domain);
        }
        for (Map.Entry<String, List<AbConfigV6.AbFlowDomain>> entry : domainsByTag.entrySet()) {
            AbResult.AbFlowDomainResult result = new AbResult.AbFlowDomainResult(entry.getKey());
            AbConfigV6.AbFlowDomain hit = pick(entry.getValue(), entry.getKey());
            // a cycle cannot come from JSON, but the depth is bounded anyway
            for (int depth = 0; hit != null && depth < 32; depth++) {
                result.getAbFlowDomainDataList().add(new AbResult.AbFlowDomainResult.AbFlowDomainData(hit.getId(), hit.getDomainValue()));
                hit = pick(hit.getChildren(), hit.getId());
            }
            if (!result.getAbFlowDomainDataList().isEmpty()) {
                resultList.add(result);
            }
        }
        return resultList;
    }

    private AbConfigV6.AbFlowDomain pick(List<AbConfigV6.AbFlowDomain> domains, String moduleId) {
        if (domains == null) {
            return null;
        }
        int total = 0;
        for (AbConfigV6.AbFlowDomain domain : domains) {
            total += domain == null ? 0 : Math.max(domain.getRatio(), 0);
        }
        if (total <= 0) {
            return null;
        }
        int index = calculateIndex(moduleId, total);
        for (AbConfigV6.AbFlowDomain domain : domains) {
            index -= domain == null ? 0 : Math.max(domain.getRatio(), 0);
            if (index < 0) {
                return domain;
            }
        }
        return null;
    }
}
