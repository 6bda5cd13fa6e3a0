/*
 * Wraps one config AttachNetwork, a network whose unit joins another unit's request, as its
 * platform (from the config's network name), its unit id and its app id.
 */
package com.minovex.adsdk.core;

import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.model.AttachNetwork;

/**
 * A network whose unit rides along with an ad unit's request, such as an APS slot.
 */
public class RequestAttachNetworkInfo {
    private final Platform platform;
    private final String adUnitId;
    /**
     * Set only by toRequestAttachNetworkInfo, so an instance built through the constructor keeps a
     * null app id.
     */
    private String appId;

    public RequestAttachNetworkInfo(Platform platform, String adUnitId) {
        this.platform = platform;
        this.adUnitId = adUnitId;
    }

    public static RequestAttachNetworkInfo toRequestAttachNetworkInfo(AttachNetwork attachNetwork) {
        RequestAttachNetworkInfo info = new RequestAttachNetworkInfo(
                Platform.fromStr(attachNetwork.getRequestNetwork()), attachNetwork.getAdUnitId());
        info.appId = attachNetwork.getAppId();
        return info;
    }

    public String getAppId() {
        return appId;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
