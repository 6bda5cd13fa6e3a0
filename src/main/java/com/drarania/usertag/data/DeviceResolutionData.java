/*
 * Sorts the integer resolution from PackageUtils.getResolution into four DeviceResolutionTag
 * levels and keeps the raw number as the value; a negative reading gives UNSET with 0.
 */
package com.drarania.usertag.data;

import android.content.Context;

import com.drarania.usertag.data.tag.DeviceResolutionTag;
import com.drarania.usertag.util.PackageUtils;

/**
 * 设备分辨率
 */
public class DeviceResolutionData extends BaseTagData<DeviceResolutionTag, Integer> {

    public DeviceResolutionData(DeviceResolutionTag tag) {
        super(tag, 0);
    }

    public DeviceResolutionData(DeviceResolutionTag tag, Integer value) {
        super(tag, value);
    }

    public static DeviceResolutionData generate(Context context) {
        int resolution = PackageUtils.getResolution(context);
        // Only values below zero are treated as unreadable.
        if (resolution < 0) {
            return new DeviceResolutionData(DeviceResolutionTag.UNSET);
        }
        // Upper bounds are inclusive: 720 is MEDIUM, 721 is HIGH, 1080 is still HIGH and 1081 is
        // ULTRA_HIGH; 0 counts as LOW.
        if (resolution <= 320) {
            return new DeviceResolutionData(DeviceResolutionTag.LOW, resolution);
        } else if (resolution <= 720) {
            return new DeviceResolutionData(DeviceResolutionTag.MEDIUM, resolution);
        } else if (resolution <= 1080) {
            return new DeviceResolutionData(DeviceResolutionTag.HIGH, resolution);
        } else {
            return new DeviceResolutionData(DeviceResolutionTag.ULTRA_HIGH, resolution);
        }
    }

}
