/*
 * Categories of the optimize goal, stored under the optimize-model key, with UNSET when no
 * category applies.
 */
package com.drarania.usertag.data.tag;

import com.drarania.usertag.UserTagKey;

/**
 * 优化模式: the category of the optimize goal
 */
public enum OptCateTag implements ITag {
    CPI("CPI"),
    CPE("CPE"),
    ROAS("ROAS"),
    UNSET("unset");

    private final String name;

    OptCateTag(String name) {
        this.name = name;
    }

    @Override
    public String getKey() {
        return UserTagKey.OPTIMIZE_MODEL;
    }

    @Override
    public String getName() {
        return name;
    }
}
