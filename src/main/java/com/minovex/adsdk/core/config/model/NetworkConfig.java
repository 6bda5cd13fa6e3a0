package com.minovex.adsdk.core.config.model;

import com.drarania.abcenter.util.AbCenterUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A network's start settings: its config name and its app id (for MAX, the SDK key).
 */
public class NetworkConfig {
    private String requestNetwork;
    private String appId;

    public static NetworkConfig getFromJson(JSONObject jsonObject) {
        return jsonObject == null ? null : AbCenterUtil.getGson().fromJson(jsonObject.toString(), NetworkConfig.class);
    }

    public String getRequestNetwork() {
        return requestNetwork;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The settings as the extras an adapter starts with.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("requestNetwork", requestNetwork);
        map.put("appId", appId);
        return map;
    }
}
