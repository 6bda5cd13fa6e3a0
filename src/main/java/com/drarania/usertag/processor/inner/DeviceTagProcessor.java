/*
 * Sets device and install tags. Category, resolution, RAM, language, OS version, app version and
 * country are set once at init. The first app version and first install time are kept in the
 * device preferences file from the first start. onDebugChange recomputes the install time, living
 * days and ad-identify tag. init calls it last, and every activity resume calls it too, so living
 * days keep advancing while the app stays alive. A nonzero debug install time takes the place of
 * the stored one.
 */
package com.drarania.usertag.processor.inner;

import android.content.Context;
import android.os.Build;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.UserTagKey;
import com.drarania.usertag.bridge.BridgeManager;
import com.drarania.usertag.data.CountryData;
import com.drarania.usertag.data.DeviceCategoryData;
import com.drarania.usertag.data.DeviceRamData;
import com.drarania.usertag.data.DeviceResolutionData;
import com.drarania.usertag.debug.UserTagDebugManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.util.PackageUtils;

import java.util.Locale;

/**
 * Device and install tags. The first app version and first install time are kept from the first
 * start; a debug install time replaces the latter.
 */
public class DeviceTagProcessor extends BaseUserTagProcessor {
    /**
     * 86,400,000 milliseconds in one day.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Kept from init so that onDebugChange, which runs later on resume and debug events, can open
     * the device preferences.
     */
    private Context mContext;

    public DeviceTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    /**
     * The user id set with setUserId or on the debug screen, or empty.
     */
    public static String getLocalUserId(Context context) {
        return SpManager.getSharedProxy(context, SpManager.SP_DEBUG).getString(UserTagDebugManager.KEY_USER_ID);
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        mContext = parameter.getContext();
        UserTagData.InnerTagData tagData = getUserTagData().getInnerTagData();
        tagData.setTag(UserTagKey.DEVICE_CATEGORY, DeviceCategoryData.generate(mContext));
        tagData.setTag(UserTagKey.DEVICE_RESOLUTION_TYPE, DeviceResolutionData.generate(mContext));
        // getDeviceRAM gives MB, or -1 when unknown
        tagData.setTag(UserTagKey.DEVICE_RAM, DeviceRamData.generate(PackageUtils.getDeviceRAM(mContext) / 1024));
        tagData.setTag(UserTagKey.DEVICE_LANGUAGE, PackageUtils.getLocalLanguage());
        tagData.setTag(UserTagKey.OS_VERSION, Build.VERSION.RELEASE);
        String appVersion = PackageUtils.getAppVersionName(mContext);
        tagData.setTag(UserTagKey.APP_VERSION, appVersion);
        // Upper-casing with Locale.US makes the result independent of the device's own locale
        // rules.
        tagData.setTag(UserTagKey.COUNTRY, CountryData.generate(PackageUtils.getCountry(mContext).toUpperCase(Locale.US)));

        SpManager.SharedProxy sp = SpManager.getSharedProxy(mContext, SpManager.SP_DEVICE);
        // Written only while empty, so the version seen at the first start is kept through later
        // upgrades.
        if (sp.getString(UserTagKey.FIRST_APP_VERSION).isEmpty()) {
            sp.setString(UserTagKey.FIRST_APP_VERSION, appVersion);
        }
        // 0 means no time is stored yet. The install time from the init parameter is used when it
        // is positive, and the current time otherwise.
        if (sp.getLong(UserTagKey.FIRST_INSTALL_TIME) == 0) {
            long installTime = parameter.getInstallTime();
            sp.setLong(UserTagKey.FIRST_INSTALL_TIME, installTime > 0 ? installTime : System.currentTimeMillis());
        }
        tagData.setTag(UserTagKey.FIRST_APP_VERSION, sp.getString(UserTagKey.FIRST_APP_VERSION));
        // Sets the time-based tags now, so they exist before the first activity resume.
        onDebugChange();
    }

    @Override
    public void onActivityResumed() {
        onDebugChange();
    }

    /**
     * Sets the install time, the living days and has_ad_identify again.
     */
    @Override
    public void onDebugChange() {
        long installTime = UserTagDebugManager.get().getInstallTime();
        if (installTime == 0) {
            installTime = SpManager.getSharedProxy(mContext, SpManager.SP_DEVICE).getLong(UserTagKey.FIRST_INSTALL_TIME);
        }
        UserTagData.InnerTagData tagData = getUserTagData().getInnerTagData();
        tagData.setTag(UserTagKey.FIRST_INSTALL_TIME, installTime);
        // Whole days since install, rounded down: an install 2.5 days ago gives 2. An install time
        // in the future gives a negative difference, which is clamped to 0.
        tagData.setTag(UserTagKey.LIVING_DAYS, (int) Math.max(0, (System.currentTimeMillis() - installTime) / DAY_MILLIS));
        tagData.setTag(UserTagKey.HAS_AD_IDENTIFY, BridgeManager.getHasAdIdentify());
    }
}
