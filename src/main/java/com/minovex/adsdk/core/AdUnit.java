/*
 * Holds one configured ad unit: its identifiers, platform, price data and request settings, which
 * DataRepository fills through the setters. When the secondary network or secondary unit ID is
 * empty, the getter replaces it with the platform name or the primary unit ID and keeps that
 * value. updateFillAdData overwrites the price and the secondary fields from a result Bundle.
 * getEcpm(Bundle) and getAdValue convert between the per-thousand ecpm and the per-impression
 * value with a factor of 1000.
 */
package com.minovex.adsdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.model.Segment;

import java.util.List;

public class AdUnit {

    private Platform mPlatform;
    private String mAdUnitId;
    private String mPlacementId;
    private String mSecondaryAdUnitId; // 如果是midea聚合时，聚合的iad和ad ID，
    private String mSecondaryNetwork;  // 如果是midea聚合时，聚合的iad和ad network
    private String mPaymentNetwork;
    private String mGroupName;
    private String mIdType;
    private String mStrategyId;
    private String mPlanId;
    private int mRetryType;
    private int mPriority;
    private Segment mSegment;
    private AdType mAdType;
    private AdType mPlacementAdType;
    private List<RequestAttachNetworkInfo> mAttachNetWorkConfigs;

    private double mEcpm;   // 广告价值 / ecpm
    private double mBidFloor; // 起拍价/底价

    /**
     * DataRepository never sets this field in its parsing. AdGroupType.getAdGroupType can work out
     * a value from the platform.
     */
    private AdGroupType mAdGroupType;

    public AdGroupType getAdGroupType() {
        return mAdGroupType;
    }

    public void setAdGroupType(AdGroupType mAdGroupType) {
        this.mAdGroupType = mAdGroupType;
    }

    public Segment getSegment() {
        return mSegment;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public int getPriority() {
        return mPriority;
    }

    public Platform getPlatform() {
        return mPlatform;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public AdType getAdType() {
        return mAdType;
    }

    public AdType getPlacementAdType() {
        return mPlacementAdType;
    }

    public double getEcpm() {
        return mEcpm;
    }

    /**
     * Turns the per-thousand ecpm into a per-impression value; for example, an ecpm of 2.5 gives
     * 0.0025.
     */
    public double getAdValue() {
        return getEcpm() / 1000d;
    }

    public void setEcpm(double ecpm) {
        this.mEcpm = ecpm;
    }

    public double getBidFloor() {
        return mBidFloor;
    }

    public void setBidFloor(double bidFloor) {
        this.mBidFloor = bidFloor;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getIdType() {
        return mIdType;
    }

    /**
     * Returns the first entry whose platform matches, or null if none does.
     * setAttachNetWorkConfigs must have been called first, because iterating a null list throws.
     */
    public RequestAttachNetworkInfo getRequestAttachNetWorkInfo(Platform platform) {
        for (RequestAttachNetworkInfo requestAttachNetWorkInfo : mAttachNetWorkConfigs) {
            if (platform == requestAttachNetWorkInfo.getPlatform()) {
                return requestAttachNetWorkInfo;
            }
        }

        return null;
    }

    public int getRetryType() {
        return mRetryType;
    }


    // ---- public set method ----

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setRetryType(int retryType) {
        mRetryType = retryType;
    }

    public void setPlatform(Platform platform) {
        this.mPlatform = platform;
    }

    public void setAdType(AdType type) {
        mAdType = type;
    }

    public void setPlacementAdType(AdType placementAdType) {
        mPlacementAdType = placementAdType;
    }

    public void setIdType(String idType) {
        mIdType = idType;
    }

    public String getStrategyId() {
        return mStrategyId;
    }

    public String getPlanId() {
        return mPlanId;
    }

    public void setStrategyId(String strategyId) {
        this.mStrategyId = strategyId;
    }

    public void setPlanId(String planId) {
        this.mPlanId = planId;
    }

    public void setAttachNetWorkConfigs(List<RequestAttachNetworkInfo> attachNetWorkConfigs) {
        this.mAttachNetWorkConfigs = attachNetWorkConfigs;
    }

    public void setSegment(Segment segment) {
        this.mSegment = segment;
    }

    public String getSecondaryNetwork() {
        // An empty value is replaced by the platform name and stored, so the fallback stays until
        // the setter changes it. getPlatform must be non-null at this point.
        if (TextUtils.isEmpty(mSecondaryNetwork)) {
            mSecondaryNetwork = getPlatform().getName();
        }

        return mSecondaryNetwork;
    }

    public void setSecondaryNetwork(String secondaryNetwork) {
        this.mSecondaryNetwork = secondaryNetwork;
    }

    public String getSecondaryAdUnitId() {
        // Uses the same stored fallback, this time to the primary unit ID.
        if (TextUtils.isEmpty(mSecondaryAdUnitId)) {
            mSecondaryAdUnitId = getAdUnitId();
        }

        return mSecondaryAdUnitId;
    }

    public void setSecondaryAdUnitId(String secondaryAdUnitId) {
        this.mSecondaryAdUnitId = secondaryAdUnitId;
    }

    public String getSegmentMsg() {
        if (mSegment == null) {
            // Returns the literal "void" instead of null when no segment is set.
            return "void";
        } else {
            return mSegment.getSegmentMsg();
        }
    }

    /**
     * auction价值链
     */
    public String getPaymentNetwork() {
        return mPaymentNetwork;
    }

    public void setPaymentNetwork(String paymentNetwork) {
        this.mPaymentNetwork = paymentNetwork;
    }


    /**
     * 当前adUnit是否需要走聚合流程
     */
    public boolean isMediation() {
        // True only for the two mediation platforms, the same two that AdGroupType maps to MAX and
        // MSP.
        return mPlatform == Platform.APPLOVINMAX ||
                mPlatform == Platform.MSP;
    }

    /**
     * 更新二次请求参数
     */
    public void updateFillAdData(Bundle fallBackInfo) {
        // 如果fallBackInfo为null，代表二次请求失败，使用的是一次请求的数据
        if (fallBackInfo == null) return;

        // Only a positive result replaces the configured price. A missing ad_value reads as 0,
        // which leaves the configured price in place.
        double ecpm = getEcpm(fallBackInfo);
        if (ecpm > 0) {
            this.setEcpm(ecpm);
        }
        // A missing key stores "", which the getters then turn into the platform name and the
        // primary unit ID.
        this.setSecondaryNetwork(fallBackInfo.getString("secondary_network", ""));
        this.setSecondaryAdUnitId(fallBackInfo.getString("secondary_ad_unit_id", ""));
    }

    /**
     * 获取CPM
     * @param finalData bid值
     */
    public static double getEcpm(Bundle finalData) {
        // Reads ad_value, which is per impression and defaults to 0, and scales it to ecpm; for
        // example, 0.004 becomes 4.0. The Bundle must be non-null.
        return finalData.getDouble("ad_value", 0) * 1000;
    }
}
