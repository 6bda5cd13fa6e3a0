package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * One load request for an adapter: the unit, the request id that its stats carry, and extras such
 * as retryType and the attached APS unit ids.
 */
public class RequestAd {
    private final String unitId;
    private final String requestId;
    private final AdType adType;
    private final Map<String, Object> extras = new HashMap<>();

    public RequestAd(String unitId, String requestId, AdType adType) {
        this.unitId = unitId;
        this.requestId = requestId;
        this.adType = adType;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public String getUnitId() {
        return unitId;
    }

    public String getRequestId() {
        return requestId;
    }

    public AdType getAdType() {
        return adType;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}
