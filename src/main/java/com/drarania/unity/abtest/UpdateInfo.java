package com.drarania.unity.abtest;

import java.util.Map;

/**
 * The OnUpdate message: {"updateType": "remote_config", "abResult": {key: value, ...}}.
 */
public class UpdateInfo {
    private final String updateType;
    private final Map<String, Object> abResult;

    public UpdateInfo(String updateType, Map<String, Object> abResult) {
        this.updateType = updateType;
        this.abResult = abResult;
    }
}
