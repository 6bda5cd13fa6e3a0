/*
 * Classifies the device as tablet or mobile using PackageUtils and stores the screen resolution
 * string as the value; without a resolution string the tablet check is never made.
 */
package com.drarania.usertag.data;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.usertag.data.tag.DeviceCategoryTag;
import com.drarania.usertag.util.PackageUtils;

public class DeviceCategoryData extends BaseTagData<DeviceCategoryTag, String> {
    public DeviceCategoryData(DeviceCategoryTag tag) {
        super(tag, "");
    }

    public DeviceCategoryData(DeviceCategoryTag tag, String value) {
        super(tag, value);
    }

    public static DeviceCategoryData generate(Context context) {
        String resolutionStr = PackageUtils.getResolutionString(context);
        // An empty or null resolution string gives UNSET with an empty value, even on a tablet.
        if (TextUtils.isEmpty(resolutionStr)) {
            return new DeviceCategoryData(DeviceCategoryTag.UNSET);
        }
        if (PackageUtils.isTabletDevice(context)) {
            return new DeviceCategoryData(DeviceCategoryTag.TABLET, resolutionStr);
        } else {
            return new DeviceCategoryData(DeviceCategoryTag.MOBILE, resolutionStr);
        }
    }
}
