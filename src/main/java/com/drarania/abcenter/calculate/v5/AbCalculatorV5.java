/*
 * Computes v5 results in two passes: calculateFlowDomain assigns flow domain values by weighted
 * pick, then calculateAbResult takes, per parameter key, the first experiment that the user's
 * tags, those domains and the layer bucket allow, and picks one of its groups by weight. Both
 * passes share isBoundaryMatch for targeting and the base module's calculateIndex for the weighted
 * picks, and skip bad config entries through the ConfigChecker built in the constructor.
 * compareVersion and versionParts handle dotted first-app-version limits.
 */
package com.drarania.abcenter.calculate.v5;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.v6.module.BaseCalculateModule;
import com.drarania.abcenter.calculate.v6.module.rule.BaseRuleMatcher;
import com.drarania.abcenter.calculate.v6.module.rule.RangeRuleMatcher;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbExperiment;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.model.v5.AbParamsBoundary;
import com.drarania.abcenter.model.v6.AbCondition;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * v5 calculator for one config; it hashes and matches conditions as the v6 modules do.
 */
public class AbCalculatorV5 extends BaseCalculateModule {

    public AbCalculatorV5(Context context, AbCenterHelper.From from, AbConfigV5 abConfig) {
        // v5 has no dyeing, so the base module always gets false; a null config gives the checker
        // version 0.
        super(context, false, from, new ConfigChecker(abConfig == null ? 0 : abConfig.getVersionCode(), from));
    }

    /**
     * Each domain tag (first entry wins) whose boundary the user matches gets one value, picked by
     * ratio with the tag as hash id. A boundary may name domains given by earlier entries. Null
     * when no domain is given.
     */
    public Map<String, String> calculateFlowDomain(AbConfigV5 abConfig, AbUserTagData abUserTagData) {
        // Returns null, not an empty map; when this null is passed on, isBoundaryMatch fails any
        // boundary that names a domain.
        if (abConfig == null || CheckUtil.isListNullOrEmpty(abConfig.getFlowDomainParams())) {
            return null;
        }
        Map<String, String> flowDomainData = new HashMap<>();
        for (AbConfigV5.AbFlowDomainParam param : abConfig.getFlowDomainParams()) {
            // Boundaries are checked against the domains assigned so far, so a param can only rely
            // on domains from earlier entries; a repeated tag is skipped once an earlier entry has
            // set it.
            if (getConfigChecker().checkNull(param) || getConfigChecker().checkStringNullOrEmpty(param.getDomainTag())
                    || flowDomainData.containsKey(param.getDomainTag()) || CheckUtil.isListNullOrEmpty(param.getValues())
                    || !isBoundaryMatch(param.getBoundary(), abUserTagData, flowDomainData)) {
                continue;
            }
            int total = 0;
            for (AbConfigV5.AbFlowDomainValue value : param.getValues()) {
                // Null values and negative ratios weigh 0, so total is the sum of the positive
                // ratios.
                total += value == null ? 0 : Math.max(value.getRatio(), 0);
            }
            if (total <= 0) {
                continue;
            }
            // Weighted pick: with ratios 30 and 70 (total 100) and an index of 45, subtracting 30
            // leaves 15, subtracting 70 leaves -55, so the second value is taken; a ratio of 0 is
            // never taken.
            int index = calculateIndex(param.getDomainTag(), total);
            for (AbConfigV5.AbFlowDomainValue value : param.getValues()) {
                index -= value == null ? 0 : Math.max(value.getRatio(), 0);
                if (index < 0) {
                    // An empty picked value leaves the domain unset but still ends this entry, so
                    // a later entry with the same tag may still set it.
                    if (!TextUtils.isEmpty(value.getValue())) {
                        flowDomainData.put(param.getDomainTag(), value.getValue());
                    }
                    break;
                }
            }
        }
        return flowDomainData.isEmpty() ? null : flowDomainData;
    }

    /**
     * Per key, the first experiment (in list order) whose boundary, flow domains and layer buckets
     * hold the user gives the value of the user's group: so list targeted experiments before a
     * catch-all one. Never null.
     */
    public AbFinalData calculateAbResult(AbConfigV5 abConfig, AbUserTagData abUserTagData, Map<String, String> flowDomainData) {
        AbFinalData finalData = new AbFinalData();
        // The version code stays unset in this case.
        if (abConfig == null || CheckUtil.isListNullOrEmpty(abConfig.getExperimentList())) {
            return finalData;
        }
        finalData.setVersionCode(abConfig.getVersionCode());
        // With duplicate layer ids the later layer replaces the earlier.
        Map<String, AbConfigV5.AbLayer> layers = new HashMap<>();
        if (abConfig.getLayers() != null) {
            for (AbConfigV5.AbLayer layer : abConfig.getLayers()) {
                if (layer != null && !TextUtils.isEmpty(layer.getId())) {
                    layers.put(layer.getId(), layer);
                }
            }
        }
        Set<String> doneKeys = new HashSet<>();
        for (AbExperiment exp : abConfig.getExperimentList()) {
            if (getConfigChecker().checkNull(exp) || getConfigChecker().checkStringNullOrEmpty(exp.getKey())
                    || doneKeys.contains(exp.getKey()) || !isInTraffic(exp, layers)
                    || !isBoundaryMatch(exp.getBoundary(), abUserTagData, flowDomainData)) {
                continue;
            }
            AbExperiment.AbGroup group = pickGroup(exp);
            // No pickable group leaves the key open for a later experiment.
            if (group == null) {
                continue;
            }
            // The key counts as done from here on even when the group's value is null.
            doneKeys.add(exp.getKey());
            if (group.getValue() == null) {
                // A null value records the group's tag as an empty test and adds no data.
                if (!TextUtils.isEmpty(group.getTag())) {
                    finalData.getEmptyTestTagConf().add(group.getTag());
                }
                continue;
            }
            finalData.getData().put(exp.getKey(), group.getValue());
            if (!TextUtils.isEmpty(group.getTag())) {
                finalData.getAbTestTagConf().computeIfAbsent(group.getTag(), k -> new ArrayList<>()).add(exp.getKey());
            }
        }
        return finalData;
    }

    /**
     * Layerless experiments are always in traffic, an unknown layer never is, and an empty range
     * means the whole layer; a range without two non-null bounds fails. The bucket comes from the
     * layer's id and size, not the experiment's, and the range is half-open: with [0, 50], bucket
     * 49 passes and 50 does not.
     */
    private boolean isInTraffic(AbExperiment exp, Map<String, AbConfigV5.AbLayer> layers) {
        if (TextUtils.isEmpty(exp.getLayerId())) {
            return true;
        }
        AbConfigV5.AbLayer layer = layers.get(exp.getLayerId());
        if (getConfigChecker().checkNull(layer)) {
            return false;
        }
        List<Integer> range = exp.getRange();
        if (range == null || range.isEmpty()) {
            return true;
        }
        if (range.size() < 2 || range.get(0) == null || range.get(1) == null) {
            return false;
        }
        int bucket = calculateIndex(layer.getId(), layer.getSize());
        return bucket >= range.get(0) && bucket < range.get(1);
    }

    /**
     * Same weighted pick as the flow domains, hashed on the experiment id; null when there are no
     * groups or no positive ratio.
     */
    private AbExperiment.AbGroup pickGroup(AbExperiment exp) {
        if (CheckUtil.isListNullOrEmpty(exp.getGroups())) {
            return null;
        }
        int total = 0;
        for (AbExperiment.AbGroup group : exp.getGroups()) {
            total += group == null ? 0 : Math.max(group.getRatio(), 0);
        }
        if (total <= 0) {
            return null;
        }
        int index = calculateIndex(exp.getId(), total);
        for (AbExperiment.AbGroup group : exp.getGroups()) {
            index -= group == null ? 0 : Math.max(group.getRatio(), 0);
            if (index < 0) {
                return group;
            }
        }
        return null;
    }

    /**
     * A null boundary matches everyone; null tags count as no tags. Every set condition must hold,
     * and an empty list or range condition passes. Country comes from the device context, the rest
     * from the tags.
     */
    private boolean isBoundaryMatch(AbParamsBoundary b, AbUserTagData tags, Map<String, String> flowDomainData) {
        if (b == null) {
            return true;
        }
        if (tags == null) {
            tags = new AbUserTagData();
        }
        String country = AbCenterUtil.getCountry(getContext());
        String adIdentify = b.getHasAdIdentify();
        // Empty or "all" ignores the tag; otherwise the user's value must be truthy exactly when
        // the limit is, so "yes" matches "1".
        boolean adIdentifyMatch = TextUtils.isEmpty(adIdentify) || "all".equalsIgnoreCase(adIdentify)
                || isTrue(adIdentify) == isTrue(tags.getTagValue("has_ad_identify"));
        // A createDt of 0 or less turns the install-time check off; with a version limit set, a
        // missing or unreadable user version makes compareVersion give -1 and fails.
        if (!adIdentifyMatch
                || !isInList(b.getCountries(), country)
                || !isInList(b.getDeviceCategory(), tags.getTagValue("device_category"))
                || !isInList(b.getMediaSource(), tags.getTagValue("media_source"))
                || !isInList(b.getCampaignId(), tags.getTagValue("campaign_id"))
                || !isInList(b.getDeviceResolutionType(), tags.getTagValue("device_resolution_type"))
                || !isInRanges(b.getLivingDaysRange(), tags.getTagValue("living_days"))
                || !isInRanges(b.getOsVersionRange(), tags.getTagValue("os_version"))
                || !isInRanges(b.getDeviceRamTypeRange(), tags.getTagValue("device_ram"))
                || (b.getCreateDt() > 0 && tags.getFirstInstallTime() < b.getCreateDt())
                || compareVersion(tags.getFirstAppVersion(), b.getFirstAppVersionNum()) < 0) {
            return false;
        }
        if (b.getUserTags() != null) {
            for (AbCondition condition : b.getUserTags()) {
                if (isConditionNotMatch(condition, tags)) {
                    return false;
                }
            }
        }
        if (b.getFlowDomains() != null) {
            for (AbParamsBoundary.AbFlowDomain domain : b.getFlowDomains()) {
                if (domain == null) {
                    continue;
                }
                String value = flowDomainData == null ? null : flowDomainData.get(domain.getDomainTag());
                // Every listed domain must have a value among its allowed ones; an unset domain
                // fails.
                if (value == null || domain.getDomainTagValue() == null || !domain.getDomainTagValue().contains(value)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isInList(List<String> list, Object userValue) {
        if (CheckUtil.isListNullOrEmpty(list)) {
            return true;
        }
        // Both sides are turned into text lists by toTextList, and one shared entry is enough.
        List<String> values = BaseRuleMatcher.toTextList(list);
        for (String value : BaseRuleMatcher.toTextList(userValue)) {
            if (values.contains(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInRanges(List<List<Double>> ranges, Object userValue) {
        if (CheckUtil.isListNullOrEmpty(ranges)) {
            return true;
        }
        Double number = BaseRuleMatcher.toNumber(userValue);
        // When toNumber gives null the check fails whenever ranges are set.
        return number != null && RangeRuleMatcher.isInRanges(number, ranges);
    }

    private static boolean isTrue(Object value) {
        String text = value == null ? "" : BaseRuleMatcher.toText(value);
        // Only "true", "yes" and "1" count as true; null is false.
        return text.equals("true") || text.equals("yes") || text.equals("1");
    }

    /**
     * Dotted versions part by part ("1.10" is newer than "1.9"); a missing limit (null, empty,
     * 0 or not a version) gives 1, a missing user version -1.
     */
    static int compareVersion(String version, String limit) {
        List<Long> limitParts = versionParts(limit);
        // A limit of all zeros, such as "0" or "0.0", is treated as no limit.
        if (limitParts == null || limitParts.stream().allMatch(p -> p == 0)) {
            return 1;
        }
        List<Long> parts = versionParts(version);
        if (parts == null) {
            return -1;
        }
        // Shorter versions are padded with zeros: "2" equals "2.0.0", and "1.10" against "1.9"
        // compares 10 with 9 and gives 1.
        for (int i = 0; i < Math.max(parts.size(), limitParts.size()); i++) {
            long a = i < parts.size() ? parts.get(i) : 0;
            long b = i < limitParts.size() ? limitParts.get(i) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    private static List<Long> versionParts(String version) {
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        List<Long> parts = new ArrayList<>();
        // Any part that is not a whole number, as in "1.2-beta" or the empty part of "1..2", makes
        // the whole version unreadable.
        for (String part : version.trim().split("\\.")) {
            try {
                parts.add(Long.parseLong(part));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return parts;
    }
}
