package com.minovex.adsdk.core.config.model;

/**
 * A network that rides along with an ad unit's request (e.g. APS): its app id and unit id.
 */
public class AttachNetwork {
    private String requestNetwork;
    private String appId;
    private String adUnitId;

    public String getRequestNetwork() {
        return requestNetwork;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
