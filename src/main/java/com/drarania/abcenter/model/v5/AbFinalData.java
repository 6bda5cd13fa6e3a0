/*
 * Holds a v5 parameter set that can be read from and written to JSON. getFromJson is the parsing
 * entry point, and it fills any collection the JSON left null, so every getter returns a usable
 * collection. The getters hand out the live collections, so a caller's changes go straight into
 * this object.
 */
package com.drarania.abcenter.model.v5;

import com.drarania.abcenter.util.AbCenterUtil;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A v5 parameter set: every value by key, the keys that each hit group tag sets, and the hit group
 * tags that set nothing. Collections are never null.
 */
public class AbFinalData {
    /**
     * The version of the config this set was computed from.
     */
    @SerializedName("version_code")
    private long versionCode;
    private Map<String, Object> data = new HashMap<>();
    /**
     * Maps each hit group tag to the parameter keys it sets.
     */
    @SerializedName("ab_test_tag_conf")
    private Map<String, List<String>> abTestTagConf = new HashMap<>();
    /**
     * Hit group tags that set no parameter.
     */
    @SerializedName("empty_test_tag_conf")
    private Set<String> emptyTestTagConf = new HashSet<>();

    /**
     * Null for empty or bad JSON.
     */
    public static AbFinalData getFromJson(String json) {
        try {
            AbFinalData finalData = AbCenterUtil.getGson().fromJson(json, AbFinalData.class);
            // Gson can leave a collection null when the JSON gives it as null. Refilling it here
            // keeps the promise that collections are never null.
            if (finalData != null) {
                finalData.data = finalData.data == null ? new HashMap<>() : finalData.data;
                finalData.abTestTagConf = finalData.abTestTagConf == null ? new HashMap<>() : finalData.abTestTagConf;
                finalData.emptyTestTagConf = finalData.emptyTestTagConf == null ? new HashSet<>() : finalData.emptyTestTagConf;
            }
            return finalData;
        } catch (Throwable t) {
            return null;
        }
    }

    public String toJson() {
        return AbCenterUtil.toJsonString(this);
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Map<String, List<String>> getAbTestTagConf() {
        return abTestTagConf;
    }

    public Set<String> getEmptyTestTagConf() {
        return emptyTestTagConf;
    }
}
