/*
 * Media sources under the media-source key. isMatch compares these names as exact, case-sensitive
 * text, so "Facebook Ads" must appear exactly like that.
 */
package com.drarania.usertag.data.tag;

import com.drarania.usertag.UserTagKey;

/**
 * 媒体来源 (attribution media sources)
 */
public enum MediaSourceTag implements ITag {
    ORGANIC("organic"),
    FACEBOOK("Facebook Ads"),
    GOOGLE("googleadwords_int"),
    TIKTOK("bytedanceglobal_int"),
    APPLOVIN("applovin_int"),
    UNITY("unityads_int"),
    MINTEGRAL("mintegral_int"),
    IRONSOURCE("ironsource_int"),
    UNSET("unset");

    private final String name;

    MediaSourceTag(String name) {
        this.name = name;
    }

    @Override
    public String getKey() {
        return UserTagKey.MEDIA_SOURCE;
    }

    @Override
    public String getName() {
        return name;
    }
}
