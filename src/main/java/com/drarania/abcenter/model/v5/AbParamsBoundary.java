package com.drarania.abcenter.model.v5;

import com.drarania.abcenter.model.v6.AbCondition;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Who a v5 experiment (or flow domain) is for. Empty items do not restrict. Lists of values match
 * the user tag of the same name (case ignored); ranges are [min, max], both ends included, null
 * for an open end; user_tags are v6 conditions that must all match.
 */
public class AbParamsBoundary {
    private List<String> countries;
    // "all" or empty: anyone; else "true"/"false" (also "yes"/"no", "1"/"0")
    @SerializedName("has_ad_identify")
    private String hasAdIdentify;
    @SerializedName("device_category")
    private List<String> deviceCategory;
    @SerializedName("media_source")
    private List<String> mediaSource;
    @SerializedName("campaign_id")
    private List<String> campaignId;
    @SerializedName("living_days_range")
    private List<List<Double>> livingDaysRange;
    @SerializedName("os_version_range")
    private List<List<Double>> osVersionRange;
    @SerializedName("device_ram_type_range")
    private List<List<Double>> deviceRamTypeRange;
    @SerializedName("device_resolution_type")
    private List<String> deviceResolutionType;
    // ms; positive: only users first installed at or after it
    @SerializedName("create_dt")
    private long createDt;
    @SerializedName("user_tags")
    private List<AbCondition> userTags;
    // a version ("1.0.2" or "3"); only users whose first app version is not older
    @SerializedName("first_app_version_num")
    private String firstAppVersionNum;
    @SerializedName("flow_domains")
    private List<AbFlowDomain> flowDomains;

    public List<String> getCountries() {
        return countries;
    }

    public String getHasAdIdentify() {
        return hasAdIdentify;
    }

    public List<String> getDeviceCategory() {
        return deviceCategory;
    }

    public List<String> getMediaSource() {
        return mediaSource;
    }

    public List<String> getCampaignId() {
        return campaignId;
    }

    public List<List<Double>> getLivingDaysRange() {
        return livingDaysRange;
    }

    public List<List<Double>> getOsVersionRange() {
        return osVersionRange;
    }

    public List<List<Double>> getDeviceRamTypeRange() {
        return deviceRamTypeRange;
    }

    public List<String> getDeviceResolutionType() {
        return deviceResolutionType;
    }

    public long getCreateDt() {
        return createDt;
    }

    public List<AbCondition> getUserTags() {
        return userTags;
    }

    public String getFirstAppVersionNum() {
        return firstAppVersionNum;
    }

    public List<AbFlowDomain> getFlowDomains() {
        return flowDomains;
    }

    /**
     * The user's value of domain_tag must be one of domain_tag_value.
     */
    public static class AbFlowDomain {
        @SerializedName("domain_tag")
        private String domainTag;
        @SerializedName("domain_tag_value")
        private List<String> domainTagValue;

        public String getDomainTag() {
            return domainTag;
        }

        public List<String> getDomainTagValue() {
            return domainTagValue;
        }
    }
}
