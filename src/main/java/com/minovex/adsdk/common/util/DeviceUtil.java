package com.minovex.adsdk.common.util;

import com.drarania.usertag.util.PackageUtils;

/**
 * Device facts; isTabletDevice (a screen of 7 inches or more) is the user tags' own.
 */
public class DeviceUtil extends PackageUtils {
}
