/*
 * Works out which regular experiment groups a user hits in a v6 config. calculate first records
 * the kept groups from KeepHitExpModule that set no parameters, then walks the layers in order,
 * skipping those outside the user's flow domains or already holding a kept group. In each
 * remaining layer the user's bucket picks an experiment, and pickGroup splits that experiment's
 * users over its groups by ratio. When dyeing is off, a hit group of a keep_hit experiment is
 * marked through the shared KeepHitExpModule, so a later run finds it as kept.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbExpGroup;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.CheckUtil;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Regular experiments: in each layer open to the user's flow domains (and holding no kept group),
 * the user's bucket picks at most one experiment; if it is open and its condition matches, the
 * user's group in it is hit.
 */
public class ExpModule extends BaseCalculateModule {
    /**
     * Shared with the keep-hit calculation: marks written here are what KeepHitExpModule.calculate
     * reads on a later run.
     */
    private final KeepHitExpModule mKeepHitExpModule;

    public ExpModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker, KeepHitExpModule keepHitExpModule) {
        super(context, isDyeing, from, configChecker);
        mKeepHitExpModule = keepHitExpModule;
    }

    public ExpResult calculate(AbConfigV6 abConfig, AbUserTagData abUserTagData, List<AbResult.AbFlowDomainResult> flowDomainResultList, KeepHitExpModule.KeepHitExpResult keepHitExpResult) {
        ExpResult result = new ExpResult();
        // Kept groups go only into emptyTagSet here; their group map stays in keepHitExpResult.
        if (keepHitExpResult != null) {
            for (AbExpGroup group : keepHitExpResult.getAbExpGroupData().values()) {
                addIfEmpty(result, group);
            }
        }
        // A missing config or layer list still returns the kept groups' empty tags.
        if (abConfig == null || getConfigChecker().checkListNullOrEmpty(abConfig.getLayerList())) {
            return result;
        }
        List<String> flowDomainIdList = getAllFlowDomainIdList(flowDomainResultList);
        for (AbConfigV6.AbLayer layer : abConfig.getLayerList()) {
            if (getConfigChecker().checkNull(layer) || getConfigChecker().checkStringNullOrEmpty(layer.getId()) || layer.getExperiments() == null) {
                continue;
            }
            // A layer without a flow domain id is open to every user; a layer with one needs that
            // id among the user's hit domains.
            if (!TextUtils.isEmpty(layer.getFlowDomainId()) && !flowDomainIdList.contains(layer.getFlowDomainId())) {
                continue;
            }
            // A layer holding a kept experiment is skipped, so the user never gets a second group
            // in that layer.
            if (keepHitExpResult != null && keepHitExpResult.getLayerIdSet().contains(layer.getId())) {
                continue;
            }
            int bucket = calculateIndex(layer.getId(), layer.getSize());
            AbConfigV6.AbExperiment exp = null;
            // The first listed experiment whose range holds the bucket wins, so overlapping ranges
            // resolve by list order.
            for (AbConfigV6.AbExperiment e : layer.getExperiments()) {
                if (e != null && !TextUtils.isEmpty(e.getId()) && e.isInRange(bucket)) {
                    exp = e;
                    break;
                }
            }
            if (exp == null || exp.isClosed() || isConditionNotMatch(exp.getCondition(), abUserTagData)) {
                continue;
            }
            AbExpGroup group = pickGroup(exp);
            if (group == null || group.isClosed() || getConfigChecker().checkStringNullOrEmpty(group.getGroupTag())) {
                continue;
            }
            // Keyed by experiment id, so the map keeps the order in which layers were hit.
            result.abExpGroupData.put(exp.getId(), group.copy(false, null));
            addIfEmpty(result, group);
            // With dyeing on, groups are kept through markKeepHittingDyeing instead.
            if (exp.isKeepHit() && !isDyeing()) {
                mKeepHitExpModule.markKeepHit(group);
            }
        }
        return result;
    }

    private void addIfEmpty(ExpResult result, AbExpGroup group) {
        if (CheckUtil.isMapNullOrEmpty(group.getGroupData())) {
            result.emptyTagSet.add(group.getGroupTag());
        }
    }

    private AbExpGroup pickGroup(AbConfigV6.AbExperiment exp) {
        List<AbExpGroup> groups = exp.getGroups();
        if (CheckUtil.isListNullOrEmpty(groups)) {
            return null;
        }
        // Negative ratios count as zero, and null groups add nothing, so neither can take any
        // share of the users.
        int total = 0;
        for (AbExpGroup group : groups) {
            total += group == null ? 0 : Math.max(group.getRatio(), 0);
        }
        if (total <= 0) {
            return null;
        }
        // The index is keyed by the experiment id, not the layer id. With ratios 30 and 70 the
        // total is 100: index 45 minus 30 leaves 15, then minus 70 gives -55, so the second group
        // is hit; index 29 would hit the first.
        int index = calculateIndex(exp.getId(), total);
        for (AbExpGroup group : groups) {
            index -= group == null ? 0 : Math.max(group.getRatio(), 0);
            if (index < 0) {
                return group;
            }
        }
        return null;
    }

    public static class ExpResult {
        // experiment id -> hit group, in layer order
        private final Map<String, AbExpGroup> abExpGroupData = new LinkedHashMap<>();
        /**
         * A set, so a tag that is both kept and hit is listed once.
         */
        private final Set<String> emptyTagSet = new HashSet<>();

        public Map<String, AbExpGroup> getAbExpGroupData() {
            return abExpGroupData;
        }

        /**
         * Tags of hit (or kept) groups that set no parameter.
         */
        public Set<String> getEmptyTagSet() {
            return emptyTagSet;
        }
    }
}
