/*
 * Resolution classes under the resolution-type key, ordered from low to ultra_high, with UNSET for
 * a device that is not classed.
 */
package com.drarania.usertag.data.tag;

import com.drarania.usertag.UserTagKey;

/**
 * 设备分辨率类型 (shorter side in pixels)
 */
public enum DeviceResolutionTag implements ITag {
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high"),
    ULTRA_HIGH("ultra_high"),
    UNSET("unset");

    private final String name;

    DeviceResolutionTag(String name) {
        this.name = name;
    }

    @Override
    public String getKey() {
        return UserTagKey.DEVICE_RESOLUTION_TYPE;
    }

    @Override
    public String getName() {
        return name;
    }
}
