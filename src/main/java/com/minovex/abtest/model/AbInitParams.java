package com.minovex.abtest.model;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.abtest.AbTestManager;

import java.util.List;

/**
 * What the game gives AbTestManager.init. The default config is an asset of the app, an
 * AbTotalConfig JSON ({"v5": {...}, "v6": {...}}).
 */
public class AbInitParams {
    public static final String DEFAULT_CONFIG_FILE_NAME = "abtest_default_config.json";

    private Context context;
    private boolean debug;
    private boolean showLog;
    private boolean updateByAccountId;
    private String productionId;
    private String defaultConfigFileName = DEFAULT_CONFIG_FILE_NAME;
    private boolean dyeing;
    private List<String> filterGroupKeyList;
    private AbTestManager.AbResultCallback abResultCallback;

    public Context getContext() {
        return context;
    }

    public AbInitParams setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Debug mode asks the vendor's test server.
     */
    public boolean isDebug() {
        return debug;
    }

    public AbInitParams setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public AbInitParams setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    /**
     * With it, setAccountId makes the account id the group id.
     */
    public boolean isUpdateByAccountId() {
        return updateByAccountId;
    }

    public AbInitParams setUpdateByAccountId(boolean updateByAccountId) {
        this.updateByAccountId = updateByAccountId;
        return this;
    }

    public String getProductionId() {
        return productionId;
    }

    public AbInitParams setProductionId(String productionId) {
        this.productionId = productionId;
        return this;
    }

    public String getDefaultConfigFileName() {
        return defaultConfigFileName;
    }

    /**
     * Empty keeps DEFAULT_CONFIG_FILE_NAME.
     */
    public AbInitParams setDefaultConfigFileName(String defaultConfigFileName) {
        if (!TextUtils.isEmpty(defaultConfigFileName)) {
            this.defaultConfigFileName = defaultConfigFileName;
        }
        return this;
    }

    /**
     * With dyeing, a group counts for the user (abTestTag, keep-hitting) once the app dyes a value
     * it read; without, as soon as it is hit.
     */
    public boolean isDyeing() {
        return dyeing;
    }

    public AbInitParams setDyeing(boolean dyeing) {
        this.dyeing = dyeing;
        return this;
    }

    /**
     * v5 keys kept when the v6 flow domain drops the v5 results (baseline, applied).
     */
    public List<String> getFilterGroupKeyList() {
        return filterGroupKeyList;
    }

    public AbInitParams setFilterGroupKeyList(List<String> filterGroupKeyList) {
        this.filterGroupKeyList = filterGroupKeyList;
        return this;
    }

    public AbTestManager.AbResultCallback getAbResultCallback() {
        return abResultCallback;
    }

    public AbInitParams setAbResultCallback(AbTestManager.AbResultCallback abResultCallback) {
        this.abResultCallback = abResultCallback;
        return this;
    }
}
