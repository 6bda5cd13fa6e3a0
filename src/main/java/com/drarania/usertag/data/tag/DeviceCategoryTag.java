/*
 * Device category values under the device-category key; isMatch compares their lower-case names as
 * text.
 */
package com.drarania.usertag.data.tag;

import com.drarania.usertag.UserTagKey;

/**
 * 设备类别
 */
public enum DeviceCategoryTag implements ITag {
    MOBILE("mobile"),
    TABLET("tablet"),
    UNSET("unset");

    private final String name;

    DeviceCategoryTag(String name) {
        this.name = name;
    }

    @Override
    public String getKey() {
        return UserTagKey.DEVICE_CATEGORY;
    }

    @Override
    public String getName() {
        return name;
    }
}
