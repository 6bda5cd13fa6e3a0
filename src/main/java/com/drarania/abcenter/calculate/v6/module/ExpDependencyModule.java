/*
 * Merges the kept groups from KeepHitExpModule with the hit groups from ExpModule, both keyed by
 * experiment id, then repeatedly prunes groups whose dependencies are unmet, using experiment
 * configs looked up by id across all layers. Pruning also edits the passed ExpResult's empty tag
 * set, so the caller's object changes. The survivors go through the base module's getExpAbResult
 * to become per-key result data.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbExpGroup;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.CheckUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Joins kept and hit groups, drops those whose experiment depends on groups the user is not in
 * (until none is left to drop), and gives their parameters. For a key set by two groups, a kept
 * group wins, then the earlier layer.
 */
public class ExpDependencyModule extends BaseCalculateModule {

    public ExpDependencyModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker) {
        super(context, isDyeing, from, configChecker);
    }

    /**
     * Null when no group was kept or hit, or the config is null.
     */
    public Map<String, AbResult.AbResultData> calculate(AbConfigV6 abConfig, KeepHitExpModule.KeepHitExpResult keepHitExpResult, ExpModule.ExpResult expResult) {
        Map<String, AbExpGroup> groupMap = new LinkedHashMap<>();
        if (keepHitExpResult != null) {
            groupMap.putAll(keepHitExpResult.getAbExpGroupData());
        }
        if (expResult != null) {
            for (Map.Entry<String, AbExpGroup> entry : expResult.getAbExpGroupData().entrySet()) {
                // putIfAbsent keeps a kept group over a hit group for the same experiment.
                groupMap.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
        if (groupMap.isEmpty() || abConfig == null) {
            return null;
        }
        Map<String, AbConfigV6.AbExperiment> expMap = new HashMap<>();
        if (abConfig.getLayerList() != null) {
            for (AbConfigV6.AbLayer layer : abConfig.getLayerList()) {
                if (layer != null && layer.getExperiments() != null) {
                    for (AbConfigV6.AbExperiment exp : layer.getExperiments()) {
                        if (exp != null && exp.getId() != null) {
                            // An id found in more than one layer keeps the first layer's
                            // experiment.
                            expMap.putIfAbsent(exp.getId(), exp);
                        }
                    }
                }
            }
        }
        boolean dropped = true;
        while (dropped) {
            dropped = false;
            // Tags are gathered at the start of each pass, so a drop only affects the next pass:
            // if A depends on B's tag and B depends on a tag nobody has, the first pass drops B
            // and the second drops A.
            Set<String> tags = new HashSet<>();
            for (AbExpGroup group : groupMap.values()) {
                tags.add(group.getGroupTag());
            }
            for (Iterator<Map.Entry<String, AbExpGroup>> it = groupMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, AbExpGroup> entry = it.next();
                AbConfigV6.AbExperiment exp = expMap.get(entry.getKey());
                List<String> depends = exp == null ? null : exp.getDependGroupTags();
                // Experiments with no dependency, or not in the config, always stay; one present
                // tag out of several is enough.
                if (CheckUtil.isListNullOrEmpty(depends) || containsAny(tags, depends)) {
                    continue;
                }
                it.remove();
                if (expResult != null) {
                    // A dropped group no longer counts as an empty test.
                    expResult.getEmptyTagSet().remove(entry.getValue().getGroupTag());
                }
                dropped = true;
            }
        }
        Map<String, AbResult.AbResultData> dataMap = new HashMap<>();
        List<AbResult.AbResultData> list = getExpAbResult(groupMap, getConfigChecker());
        if (list != null) {
            for (AbResult.AbResultData data : list) {
                // For a key, the first data in the list wins.
                dataMap.putIfAbsent(data.getKey(), data);
            }
        }
        return dataMap;
    }

    private static boolean containsAny(Set<String> tags, List<String> depends) {
        for (String depend : depends) {
            if (tags.contains(depend)) {
                return true;
            }
        }
        return false;
    }
}
