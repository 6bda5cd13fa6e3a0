package com.minovex.adsdk.core;

import com.minovex.adsdk.common.Platform;

/**
 * A network whose unit rides along with an ad unit's request, such as an APS slot.
 */
public class RequestAttachNetworkInfo {
    private final Platform platform;
    private final String adUnitId;

    public RequestAttachNetworkInfo(Platform platform, String adUnitId) {
        this.platform = platform;
        this.adUnitId = adUnitId;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
