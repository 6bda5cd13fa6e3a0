package com.drarania.abcenter.bridge;

import android.content.Context;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A snapshot of the user's tags for one calculation. Maps are never null. Conditions read a tag's
 * value from the tags, the raw value behind it from the origin tags.
 */
public class AbUserTagData {
    // every tag as the user-tag SDK gives it (strings, numbers, lists)
    private Map<String, Object> originAllTagData = new HashMap<>();
    // raw values behind tags, e.g. RAM in MB
    private Map<String, Object> originTagData = new HashMap<>();
    private Map<String, String> moFlowDomainData = new HashMap<>();
    private Map<String, String> pmFlowDomainData = new HashMap<>();
    private String firstAppVersion = "";
    private String deviceCategory = "";
    private double deviceRam;
    private long firstInstallTime;

    public Map<String, Object> getOriginAllTagData() {
        return originAllTagData;
    }

    /**
     * Every tag as text: strings as they are, other values as JSON (["a","b"], 3, 2.5).
     */
    public Map<String, String> getAllTagData() {
        Map<String, String> map = new TreeMap<>();
        for (Map.Entry<String, Object> entry : originAllTagData.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                map.put(entry.getKey(), AbCenterUtil.toString(entry.getValue()));
            }
        }
        return map;
    }

    /**
     * The tag's value, else its raw value; null when the user has neither.
     */
    public Object getTagValue(String key) {
        Object value = originAllTagData.get(key);
        return value != null ? value : originTagData.get(key);
    }

    public Map<String, Object> getOriginTagData() {
        return originTagData;
    }

    /**
     * The ad SDK's flow domains as last saved in the user tags.
     */
    public Map<String, String> getOriginMoFlowDomainData() {
        return moFlowDomainData;
    }

    /**
     * The A/B SDK's flow domains as last saved in the user tags.
     */
    public Map<String, String> getOriginPmFlowDomainData() {
        return pmFlowDomainData;
    }

    public String getFirstAppVersion() {
        return firstAppVersion;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    /**
     * MB.
     */
    public double getDeviceRam() {
        return deviceRam;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public AbUserTagData setOriginAllTagData(Map<String, Object> map) {
        originAllTagData = copy(map);
        return this;
    }

    public AbUserTagData setOriginTagData(Map<String, Object> map) {
        originTagData = copy(map);
        return this;
    }

    public AbUserTagData setMoFlowDomainData(Map<String, String> map) {
        moFlowDomainData = copy(map);
        return this;
    }

    public AbUserTagData setPmFlowDomainData(Map<String, String> map) {
        pmFlowDomainData = copy(map);
        return this;
    }

    public AbUserTagData setFirstAppVersion(String firstAppVersion) {
        this.firstAppVersion = firstAppVersion == null ? "" : firstAppVersion;
        return this;
    }

    public AbUserTagData setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory == null ? "" : deviceCategory;
        return this;
    }

    public AbUserTagData setDeviceRam(double deviceRam) {
        this.deviceRam = deviceRam;
        return this;
    }

    public AbUserTagData setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
        return this;
    }

    /**
     * The user's A/B info for servers: every tag as text, the flow domains, and the group id,
     * country and app version.
     */
    public String toJson(Context context) {
        Map<String, Object> map = new TreeMap<>(getAllTagData());
        map.put("mo_flow_domain_data", moFlowDomainData);
        map.put("pm_flow_domain_data", pmFlowDomainData);
        map.put("group_id", AbCenterUtil.getGroupId(context));
        map.put("country", AbCenterUtil.getCountry(context));
        map.put("app_version", AbCenterUtil.getVersionName(context));
        return AbCenterUtil.toJsonString(map);
    }

    @Override
    public String toString() {
        return "AbUserTagData" + AbCenterUtil.toJsonString(this);
    }

    private static <V> Map<String, V> copy(Map<String, V> map) {
        return map == null ? new HashMap<>() : new HashMap<>(map);
    }
}
