/*
 * Optimize goals under the optimize-goal key. Some names are numbers written as text, such as
 * "2.5", and are matched as that text.
 */
package com.drarania.usertag.data.tag;

import com.drarania.usertag.UserTagKey;

/**
 * 优化目标, found in the campaign name
 */
public enum OptTag implements ITag {
    CPI("CPI"),
    ONE_POINT_ZERO("1.0"),
    MAI("MAI"),
    TWO_POINT_FIVE("2.5"),
    CPE("CPE"),
    CEO("CEO"),
    THREE_POINT_ZERO("3.0"),
    ARO("ARO"),
    ROAS("ROAS"),
    VO("VO"),
    UNSET("unset");

    private final String name;

    OptTag(String name) {
        this.name = name;
    }

    @Override
    public String getKey() {
        return UserTagKey.OPTIMIZE_GOAL;
    }

    @Override
    public String getName() {
        return name;
    }
}
