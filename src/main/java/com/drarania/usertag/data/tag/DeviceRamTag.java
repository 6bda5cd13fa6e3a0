/*
 * RAM ranges in GB under the device RAM key. The name is the tag value, and the MB figure it came
 * from is kept beside it.
 */
package com.drarania.usertag.data.tag;

import com.drarania.usertag.UserTagKey;

/**
 * 设备RAM (GB ranges)
 */
public enum DeviceRamTag implements ITag {
    ZERO_THREE("0-3"),
    THREE_FOUR("3-4"),
    FOUR_SIX("4-6"),
    SIX_EIGHT("6-8"),
    EIGHT_INFINITY("8+"),
    UNSET("unset");

    private final String name;

    DeviceRamTag(String name) {
        this.name = name;
    }

    @Override
    public String getKey() {
        return UserTagKey.DEVICE_RAM;
    }

    @Override
    public String getName() {
        return name;
    }
}
