/*
 * Plain holder for the settings JSON that init takes. The fields have no SerializedName, so JSON
 * names must match the field names exactly. Booleans left out of the JSON read as false, and
 * strings and lists left out read as null.
 */
package com.drarania.unity.abtest;

import java.util.List;

/**
 * The JSON that AbTestBridge.init takes, e.g. {"productionId": "yarn_match3d", "dyeing": true,
 * "updateByAccountId": true, "showLog": false, "debug": false, "defaultConfigFileName":
 * "abtest_default_config.json", "filterGroupKeyList": ["level_difficulty"]}.
 */
public class AbTestSettings {
    private boolean debug;
    private boolean showLog;
    private boolean updateByAccountId;
    private String productionId;
    /**
     * Null when the JSON does not name a file.
     */
    private String defaultConfigFileName;
    private boolean dyeing;
    /**
     * Null when the JSON leaves it out, not an empty list.
     */
    private List<String> filterGroupKeyList;

    public boolean isDebug() {
        return debug;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public boolean isUpdateByAccountId() {
        return updateByAccountId;
    }

    public String getProductionId() {
        return productionId;
    }

    public String getDefaultConfigFileName() {
        return defaultConfigFileName;
    }

    public boolean isDyeing() {
        return dyeing;
    }

    public List<String> getFilterGroupKeyList() {
        return filterGroupKeyList;
    }
}
