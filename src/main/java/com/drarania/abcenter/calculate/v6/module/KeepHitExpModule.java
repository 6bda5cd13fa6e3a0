package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v5.AbKeepHittingData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbExpGroup;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keep-hitting: a user once kept in a group of a keep_hit experiment stays in it, whatever flow
 * domains, conditions or traffic say later; a closed experiment keeps its users as INVALID. Groups
 * are kept when dyed, or, with dyeing off, as soon as they are hit (ExpModule).
 */
public class KeepHitExpModule extends BaseCalculateModule {

    public KeepHitExpModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker) {
        super(context, isDyeing, from, configChecker);
    }

    /**
     * The kept groups found in the config; null when there are none. Marks of groups whose
     * experiment is no longer keep_hit are dropped.
     */
    public KeepHitExpResult calculate(AbConfigV6 abConfig) {
        Map<String, AbKeepHittingData> marks = AbKeepHittingData.getAll(getContext(), getFrom());
        if (marks.isEmpty() || abConfig == null || abConfig.getLayerList() == null) {
            return null;
        }
        ConfigChecker checker = getConfigChecker();
        KeepHitExpResult result = new KeepHitExpResult();
        for (AbConfigV6.AbLayer layer : abConfig.getLayerList()) {
            if (checker.checkNull(layer) || layer.getExperiments() == null) {
                continue;
            }
            for (AbConfigV6.AbExperiment exp : layer.getExperiments()) {
                if (checker.checkNull(exp) || checker.checkStringNullOrEmpty(exp.getId()) || exp.getGroups() == null) {
                    continue;
                }
                for (AbExpGroup group : exp.getGroups()) {
                    AbKeepHittingData mark = group == null ? null : marks.get(group.getGroupTag());
                    if (mark == null) {
                        continue;
                    }
                    if (!exp.isKeepHit()) {
                        AbKeepHittingData.remove(getContext(), getFrom(), group.getGroupTag());
                    } else if (!result.abExpGroupData.containsKey(exp.getId())) {
                        result.expIdSet.add(exp.getId());
                        result.layerIdSet.add(layer.getId());
                        result.abExpGroupData.put(exp.getId(), group.copy(exp.isClosed(), String.valueOf(mark.getTime())));
                    }
                }
            }
        }
        return result.abExpGroupData.isEmpty() ? null : result;
    }

    /**
     * Keeps a group just hit, with all its parameter keys (dyeing off).
     */
    public void markKeepHit(AbExpGroup group) {
        if (group != null) {
            AbKeepHittingData.mark(getContext(), getFrom(), group.getGroupTag(),
                    group.getGroupData() == null ? null : group.getGroupData().keySet());
        }
    }

    /**
     * Keeps a group whose parameter keepHitKey the app used (dyeing on).
     */
    public static void markKeepHittingDyeing(Context context, String groupTag, String keepHitKey, AbCenterHelper.From from) {
        AbKeepHittingData.mark(context, from, groupTag, java.util.Collections.singleton(keepHitKey));
    }

    public static class KeepHitExpResult {
        private final Set<String> expIdSet = new HashSet<>();
        private final Set<String> layerIdSet = new HashSet<>();
        // experiment id -> kept group
        private final Map<String, AbExpGroup> abExpGroupData = new LinkedHashMap<>();

        public Set<String> getExpIdSet() {
            return expIdSet;
        }

        public Set<String> getLayerIdSet() {
            return layerIdSet;
        }

        public Map<String, AbExpGroup> getAbExpGroupData() {
            return abExpGroupData;
        }
    }
}
