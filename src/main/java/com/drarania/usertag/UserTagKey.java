package com.drarania.usertag;

/**
 * Field-name keys for user tags. The dispatcher passes these key strings through unchanged, for
 * example to addUserTagUpdateListener(key, listener) and addLocalTag. The string value is what
 * travels, not the constant's name, so changing a value makes that constant name a different
 * field.
 */
public class UserTagKey {
    /**
     * 广告系列ID (Key)
     */
    public static final String CAMPAIGN_ID = "campaign_id";
    /**
     * 广告系列名称 (Key)
     */
    public static final String CAMPAIGN_NAME = "campaign_name";
    /**
     * 代理商 (Key)
     */
    public static final String AGENCY = "agency";
    /**
     * 媒体来源 (Key)
     */
    public static final String MEDIA_SOURCE = "media_source";
    /**
     * 广告变现生命周期值 (Key)
     */
    public static final String AD_VALUE = "ad_value";
    /**
     * 广告变现生命周期动态值 (Key)
     */
    public static final String DYNAMIC_AD_VALUE = "dynamic_ad_value";
    /**
     * 是否有广告标识符 (Key)
     */
    public static final String HAS_AD_IDENTIFY = "has_ad_identify";
    /**
     * 安装天数 (Key)
     */
    public static final String LIVING_DAYS = "living_days";
    /**
     * 首次安装时间 (Key)
     */
    public static final String FIRST_INSTALL_TIME = "first_install_time";
    /**
     * 优化模式 (Key)
     */
    public static final String OPTIMIZE_MODEL = "optimize_model";
    /**
     * 优化目标 (Key)
     */
    public static final String OPTIMIZE_GOAL = "optimize_goal";
    /**
     * UA广告内容标签 (Key)
     */
    public static final String UA_AD_CONTENT_TAG = "ua_ad_content_tag";
    /**
     * 设备类别 (Key)
     */
    public static final String DEVICE_CATEGORY = "device_category";
    /**
     * 设备分辨率类型 (Key)
     */
    public static final String DEVICE_RESOLUTION_TYPE = "device_resolution_type";
    /**
     * 设备RAM (Key)
     */
    public static final String DEVICE_RAM = "device_ram";
    /**
     * 设备语言 (Key)
     */
    public static final String DEVICE_LANGUAGE = "device_language";
    /**
     * 系统版本 (Key)
     */
    public static final String OS_VERSION = "os_version";
    /**
     * 当前App版本 (Key)
     */
    public static final String APP_VERSION = "app_version";
    /**
     * 首次安装App版本 (Key)
     */
    public static final String FIRST_APP_VERSION = "first_app_version";
    /**
     * 用户最近一次渠道 (Key)
     */
    public static final String LAST_LEARNINGS_CHANNEL = "last_learnings_channel";
    /**
     * 用户首次渠道 (Key)
     */
    public static final String FIRST_LEARNINGS_CHANNEL = "first_learnings_channel";
    /**
     * 国家 (Key)
     */
    public static final String COUNTRY = "country";
}
