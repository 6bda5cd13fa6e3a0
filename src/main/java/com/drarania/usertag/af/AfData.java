package com.drarania.usertag.af;

import com.drarania.usertag.UserTagKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The attribution data that the game passes on from its attribution SDK's conversion data.
 */
public class AfData {
    private final String campaignId;
    private final String campaignName;
    private final String agency;
    private final String mediaSource;

    private AfData(String campaignId, String campaignName, String agency, String mediaSource) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
        this.agency = agency;
        this.mediaSource = mediaSource;
    }

    /**
     * Reads the conversion data's fields campaign_id, campaign, agency and media_source.
     */
    public static AfData generate(Map<String, String> conversionData) {
        return new AfData(conversionData.get("campaign_id"), conversionData.get("campaign"),
                conversionData.get("agency"), conversionData.get("media_source"));
    }

    /**
     * Reads the map that toLocalMap gave.
     */
    public static AfData fromLocalMap(Map<String, String> map) {
        return new AfData(map.get(UserTagKey.CAMPAIGN_ID), map.get(UserTagKey.CAMPAIGN_NAME),
                map.get(UserTagKey.AGENCY), map.get(UserTagKey.MEDIA_SOURCE));
    }

    /**
     * The fields that have a value, under their user-tag keys.
     */
    public Map<String, String> toLocalMap() {
        Map<String, String> map = new HashMap<>();
        putIfNotNull(map, UserTagKey.CAMPAIGN_ID, campaignId);
        putIfNotNull(map, UserTagKey.CAMPAIGN_NAME, campaignName);
        putIfNotNull(map, UserTagKey.AGENCY, agency);
        putIfNotNull(map, UserTagKey.MEDIA_SOURCE, mediaSource);
        return map;
    }

    private static void putIfNotNull(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getAgency() {
        return agency;
    }

    public String getMediaSource() {
        return mediaSource;
    }
}
