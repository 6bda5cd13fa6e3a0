package com.minovex.adsdk.utils;

/**
 * Package and device facts; getDeviceRAM (MB) is the user tags' own.
 */
public class PackageUtils extends com.drarania.usertag.util.PackageUtils {
}
