package com.drarania.abcenter.model;

import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.util.AbCenterUtil;

/**
 * The full A/B config from the server or the bundled default: {"v5": {...}, "v6": {...}}, either
 * part may be missing.
 */
public class AbTotalConfig {
    private AbConfigV5 v5;
    private AbConfigV6 v6;

    public AbTotalConfig() {
    }

    public AbTotalConfig(AbConfigV5 v5, AbConfigV6 v6) {
        this.v5 = v5;
        this.v6 = v6;
    }

    /**
     * Null for empty or bad JSON.
     */
    public static AbTotalConfig getFromJson(String json) {
        try {
            return AbCenterUtil.getGson().fromJson(json, AbTotalConfig.class);
        } catch (Throwable t) {
            return null;
        }
    }

    public String toJson() {
        return AbCenterUtil.toJsonString(this);
    }

    public AbConfigV5 getAbConfigV5() {
        return v5;
    }

    public AbConfigV6 getAbConfigV6() {
        return v6;
    }
}
