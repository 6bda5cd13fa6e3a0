package com.minovex.adsdk.core.config.model;

import java.util.List;

/**
 * One ad unit of a plan as the config gives it. idType "bidding" marks a unit whose network bids
 * for itself; retryType 1 turns off the network's own retries.
 */
public class OptionAdUnit {
    private String adType;
    private String adUnitId;
    private String groupName;
    private String idType;
    private int priority;
    private String requestNetwork;
    private double price;
    private double bidFloor;
    private int retryType;
    private String paymentNetwork;
    private Segment segment;
    private List<AttachNetwork> attachNetwork;

    public String getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIdType() {
        return idType;
    }

    public int getPriority() {
        return priority;
    }

    public String getRequestNetwork() {
        return requestNetwork;
    }

    public double getPrice() {
        return price;
    }

    public double getBidFloor() {
        return bidFloor;
    }

    public int getRetryType() {
        return retryType;
    }

    public String getPaymentNetwork() {
        return paymentNetwork;
    }

    public Segment getSegment() {
        return segment;
    }

    public List<AttachNetwork> getAttachNetwork() {
        return attachNetwork;
    }
}
