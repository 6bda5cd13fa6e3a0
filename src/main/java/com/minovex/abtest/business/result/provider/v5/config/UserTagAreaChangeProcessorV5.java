/*
 * Saves, beside each v5 result, a "tag area": a sorted JSON map of the user's values for only
 * those tags that the config's experiment and flow-domain boundaries test.
 * isConfigUserTagAreaChange rebuilds that map from the saved config and the current tags and
 * compares it with the stored string. A difference calls for calculateAbResult, which recalculates
 * through the shared LocalResultProcessorV5 and stores the new area with the new result.
 */
package com.minovex.abtest.business.result.provider.v5.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbExperiment;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.model.v5.AbParamsBoundary;
import com.drarania.abcenter.model.v6.AbCondition;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.model.AbInitParams;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The saved v5 set is calculated again when a user tag that the saved config's boundaries use
 * changed since it was saved; other tags do not count.
 */
public class UserTagAreaChangeProcessorV5 {
    /**
     * It reads the same SharedPreferences keys as the other v5 processors, so it sees the config
     * and area they saved.
     */
    private final LocalResultProcessorV5 mLocal;

    public UserTagAreaChangeProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        mLocal = new LocalResultProcessorV5(abInitParams, abCenterHelper);
    }

    public boolean isConfigUserTagAreaChange(AbUserTagData userTag) {
        AbConfigV5 config = mLocal.getSavedConfig();
        // With no saved config this is false. A missing stored area reads as "", so any computed
        // area differs from it.
        return config != null && !getUserTagArea(config, userTag).equals(mLocal.getSp().getString(LocalResultProcessorV5.KEY_TAG_AREA, ""));
    }

    /**
     * The saved config's set for these tags, saved.
     */
    public AbFinalData calculateAbResult(AbUserTagData userTag) {
        // This relies on a saved config, so call it after isConfigUserTagAreaChange returned true.
        // Without one, null is handed to the helper.
        return mLocal.calculateAndSave(mLocal.getSavedConfig(), userTag);
    }

    /**
     * The user's values of the tags that the config's boundaries use, as JSON.
     */
    static String getUserTagArea(AbConfigV5 config, AbUserTagData userTag) {
        // The sorted set and map give the same key order every time, so equal values always
        // produce an identical string and the equals check above is exact.
        Set<String> keys = new TreeSet<>();
        if (config != null && config.getExperimentList() != null) {
            for (AbExperiment experiment : config.getExperimentList()) {
                addKeys(keys, experiment == null ? null : experiment.getBoundary());
            }
        }
        if (config != null && config.getFlowDomainParams() != null) {
            for (AbConfigV5.AbFlowDomainParam param : config.getFlowDomainParams()) {
                addKeys(keys, param == null ? null : param.getBoundary());
            }
        }
        Map<String, String> area = new TreeMap<>();
        for (String key : keys) {
            // The config picks the keys and the user supplies only their values, so a change to a
            // tag outside this set leaves the string unchanged.
            area.put(key, AbCenterUtil.toString(userTag.getTagValue(key)));
        }
        return AbCenterUtil.toJsonString(area);
    }

    private static void addKeys(Set<String> keys, AbParamsBoundary boundary) {
        if (boundary == null) {
            return;
        }
        // Each fixed boundary field maps to the tag name it is tested against, and addKey counts
        // it only when it holds a bound.
        addKey(keys, "country", boundary.getCountries());
        addKey(keys, "has_ad_identify", boundary.getHasAdIdentify());
        addKey(keys, "device_category", boundary.getDeviceCategory());
        addKey(keys, "media_source", boundary.getMediaSource());
        addKey(keys, "campaign_id", boundary.getCampaignId());
        addKey(keys, "living_days", boundary.getLivingDaysRange());
        addKey(keys, "os_version", boundary.getOsVersionRange());
        addKey(keys, "device_ram", boundary.getDeviceRamTypeRange());
        addKey(keys, "device_resolution_type", boundary.getDeviceResolutionType());
        // A createDt of 0 or less means no install-time bound, so null skips the key.
        addKey(keys, "first_install_time", boundary.getCreateDt() > 0 ? boundary.getCreateDt() : null);
        addKey(keys, "first_app_version", boundary.getFirstAppVersionNum());
        if (boundary.getUserTags() == null) {
            return;
        }
        // Custom conditions add the key of every rule in every condition group; null conditions,
        // groups and rules are skipped.
        for (AbCondition condition : boundary.getUserTags()) {
            if (condition == null || condition.getConditionGroupList() == null) {
                continue;
            }
            for (AbCondition.AbConditionGroup group : condition.getConditionGroupList()) {
                if (group != null && group.getConditionRuleList() != null) {
                    for (AbCondition.AbConditionGroup.AbConditionRule rule : group.getConditionRuleList()) {
                        // The rule itself is passed as the "used" value, so a null rule adds
                        // nothing.
                        addKey(keys, rule == null ? null : rule.getKey(), rule);
                    }
                }
            }
        }
    }

    private static void addKey(Set<String> keys, String key, Object used) {
        // For example, countries [] leaves "country" out, while countries ["US"] adds it. A null
        // key never counts.
        if (key != null && used != null && !"".equals(used) && !(used instanceof Collection && ((Collection<?>) used).isEmpty())) {
            keys.add(key);
        }
    }
}
