/*
 * Sorts a RAM size given in gigabytes into a DeviceRamTag range and stores the size converted to
 * megabytes.
 */
package com.drarania.usertag.data;

import com.drarania.usertag.data.tag.DeviceRamTag;

public class DeviceRamData extends BaseTagData<DeviceRamTag, Double> {

    public DeviceRamData(DeviceRamTag tag) {
        super(tag, 0d);
    }

    public DeviceRamData(DeviceRamTag tag, Double value) {
        super(tag, value);
    }

    public static DeviceRamData generate(double ramSizeGB) {
        // This is computed before the sign check, so for negative input it is simply discarded.
        double ramSizeMB = 1024 * ramSizeGB;
        if (ramSizeGB < 0) {
            return new DeviceRamData(DeviceRamTag.UNSET);
        }
        // Each upper bound is exclusive: 3.5 GB fails < 3 and passes < 4, giving THREE_FOUR with
        // value 3584 MB, while exactly 4 GB falls into FOUR_SIX.
        if (ramSizeGB < 3) {
            return new DeviceRamData(DeviceRamTag.ZERO_THREE, ramSizeMB);
        } else if (ramSizeGB < 4) {
            return new DeviceRamData(DeviceRamTag.THREE_FOUR, ramSizeMB);
        } else if (ramSizeGB < 6) {
            return new DeviceRamData(DeviceRamTag.FOUR_SIX, ramSizeMB);
        } else if (ramSizeGB < 8) {
            return new DeviceRamData(DeviceRamTag.SIX_EIGHT, ramSizeMB);
        } else {
            return new DeviceRamData(DeviceRamTag.EIGHT_INFINITY, ramSizeMB);
        }
    }

}
