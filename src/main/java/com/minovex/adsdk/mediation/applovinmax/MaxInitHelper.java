/*
 * Sets up the ad SDKs at app start. APS, PubMatic OpenWrap and the Xiaomi SDK are configured
 * first, then AppLovin MAX. Each nested helper catches its own Throwable, so one failing only logs
 * and does not stop the rest. Only the MAX step reports to the IInitListener: onSuccess from the
 * SDK's completion callback, or onError if building its settings throws. Inputs come from
 * extraParams keys (apsAppKey, disable_b2b_ad_unit_ids, allSegments, allAdUnitIds) and from the
 * UID2 token kept in shared preferences.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AdSettings;
import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.AdUuid;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.ConfigTypeUtils;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.SessionUtil;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 统一管理 Max 和其它 SDK 的初始化
 */
public class MaxInitHelper {

    private static final String TAG = "ADSDK_MaxInitHelper";

    /**
     * Used both as the extraParams key, whose value must be a List<String>, and as the MAX extra
     * parameter name it is forwarded under.
     */
    private static final String KEY_DISABLE_B2B_AD_UNIT_IDS = "disable_b2b_ad_unit_ids";
    /**
     * Callers put the APS app id into extraParams under this key; if it is absent or empty,
     * ApsInit skips APS entirely.
     */
    public static final String APS_APP_ID_KEY = "apsAppKey";

    /**
     * The first three calls are synchronous and swallow their own errors, so the listener is only
     * ever called from MaxInit.
     */
    public static void init(Application application, String sdkKey, Map<String, Object> extraParams,
            IInitListener listener) {
        ApsInit.init(application, extraParams);
        PubMaticInit.init(application);
        XiaoMiInit.init();
        MaxInit.init(application, sdkKey, extraParams, listener);
    }

    /**
     * Each step returns this so init can chain them; normalSetting returns void and therefore has
     * to stay last in the chain.
     */
    private static class PubMaticInit {

        private static SharedPreferences.OnSharedPreferenceChangeListener sUid2Listener;
        private final Application mApplication;

        private PubMaticInit(Application application) {
            mApplication = application;
        }

        private PubMaticInit privacy() {
            // Written to the default shared proxy under the IAB US Privacy key, which SDKs
            // following that spec read; the UID2 listener below uses the ad SDK proxy instead.
            final SharedProxy sharedProxy = SharedProxy.getDefaultSharedProxy(mApplication);
            // 1YNN: CCPA compliant and user has not opted out of the sale of personal information.
            sharedProxy.setString("IABUSPrivacy_String", "1YNN");
            return this;
        }

        private PubMaticInit storeURL() {
            // Set your app store URL
            final POBApplicationInfo applicationInfo = new POBApplicationInfo();
            try {
                String storeURL;
                String packageName = mApplication.getPackageName();
                // A package ending in ".amz" gets the Amazon store URL, e.g. "com.a.b.amz" gives
                // "...android?p=com.a.b.amz"; any other name, including an empty one, falls to the
                // Play URL.
                if (!TextUtils.isEmpty(packageName) && packageName.endsWith(".amz")) {
                    storeURL = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
                } else {
                    storeURL = "https://play.google.com/store/apps/details?id=" + packageName;
                }
                applicationInfo.setStoreURL(new URL(storeURL));
                LogUtil.i(TAG, "init PubMatic，add storeURL：" + storeURL);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // OpenWrap Set application info
            OpenWrapSDK.setApplicationInfo(applicationInfo);
            return this;
        }

        private void normalSetting() {
            // To receive logs on Console and Logcat from OpenWrap SDK.
            OpenWrapSDK.setLogLevel(BaseMinovexAd.isShowLog() ? OpenWrapSDK.LogLevel.All : OpenWrapSDK.LogLevel.Off);

            // Do not allow OpenWrap SDK to read user's current location.
            OpenWrapSDK.allowLocationAccess(false);
        }

        /**
         * Only changes to the uid2_token key re-push the token, so a refreshed token reaches both
         * MAX settings and OpenWrap without a restart.
         */
        private void registerOnSharedPreferenceChange() {
            try {
                SharedPreferences sp = SharedProxy.getAdSdkSharedProxy(mApplication).getSp();
                // SharedPreferences holds its listeners weakly: this field keeps it alive.
                sUid2Listener = (sharedPreferences, key) -> {
                    if ("uid2_token".equals(key)) {
                        doAddExternalUserId();
                    }
                };
                sp.registerOnSharedPreferenceChangeListener(sUid2Listener);
            } catch (Throwable ignore) {
            }
        }

        private void doAddExternalUserId() {
            try {
                // An empty token returns early, so neither SDK is handed an empty external id.
                String token = Utils.getUID2Token(mApplication);
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                AppLovinSdk.getInstance(mApplication).getSettings()
                        .setExtraParameter("uid2_token", token);
                // The token is registered with source "uidapi.com" and atype 2.
                POBExternalUserId userId = new POBExternalUserId("uidapi.com", token);
                userId.setAtype(2);
                OpenWrapSDK.addExternalUserId(userId);
            } catch (Throwable ignore) {
            }
        }

        private PubMaticInit uid2TokenSetting() {
            try {
                // Registering before the first push means a token saved between the two calls
                // still triggers an update rather than being missed.
                registerOnSharedPreferenceChange();
                doAddExternalUserId();
            } catch (Throwable ignore) {
            }
            return this;
        }

        private static void init(Application application) {
            LogUtil.i(TAG, "init PubMatic");
            try {
                new PubMaticInit(application).storeURL().privacy().uid2TokenSetting().normalSetting();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.e(TAG, "init PubMatic exception = " + throwable.getMessage());
            }
        }
    }

    private static class ApsInit {
        private static void init(Application application, Map<String, Object> extras) {
            LogUtil.i(TAG, "init Aps");
            try {
                // A missing key, a null map or a non-String value all leave this null: the cast or
                // lookup failure is caught by the inner catch, and the empty check below then
                // returns.
                String apsAppId = null;
                try {
                    if (extras.containsKey(APS_APP_ID_KEY)) {
                        apsAppId = (String) extras.get(APS_APP_ID_KEY);
                    }
                } catch (Throwable e) {
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG, "init Aps get attachNetWorkInfo failed：" + e);
                    }
                }

                if (TextUtils.isEmpty(apsAppId)) {
                    LogUtil.i(TAG, "init Aps fail apsAppKey is null");
                    return;
                }

                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "init Aps：" + apsAppId);
                }
                // Testing and logging follow the global BaseMinovexAd flags, so release builds get
                // neither.
                AdRegistration.enableTesting(BaseMinovexAd.isTestMode());
                AdRegistration.enableLogging(BaseMinovexAd.isShowLog());
                AdRegistration.getInstance(apsAppId, application);
                // Marks MAX as the mediator for APS bids, with MRAID 1.0–3.0 declared under the
                // CUSTOM policy.
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.e(TAG, "init Aps exception = " + throwable.getMessage());
            }
        }
    }

    private static class XiaoMiInit {
        private static void init() {
            try {
                // GDPR consent is passed as granted on every run, with no condition.
                AdGlobalSdk.setGDPRConsent(true);
                AdGlobalSdk.setDebugOn(BaseMinovexAd.isShowLog());
                LogUtil.i(TAG, "init xiaomi");
            } catch (Throwable throwable) {
                LogUtil.e(TAG, "init xiaomi exception = " + throwable.getMessage());
            }
        }
    }

    /**
     * Steps share state through fields: buildApplovinSdkSetting must run before normalSetting,
     * disableB2BAdUnitIds and userJourney, which use mAppLovinSdkSettings, and initConfiguration
     * must run before init(listener), which reads mConfiguration. Reordering them causes a
     * NullPointerException that the static init reports as onError.
     */
    private static class MaxInit {

        private final Application mApplication;
        private final Map<String, Object> mExtras;
        private AppLovinSdkSettings mAppLovinSdkSettings;
        private AppLovinSdkInitializationConfiguration mConfiguration;

        private MaxInit(Application application, Map<String, Object> extraParams) {
            mApplication = application;
            mExtras = extraParams;
        }

        private MaxInit buildApplovinSdkSetting() {
            mAppLovinSdkSettings = AppLovinSdk.getInstance(mApplication).getSettings();
            // A value of "0" for initialization_delay_ms is set on every run.
            mAppLovinSdkSettings.setExtraParameter("initialization_delay_ms", "0");
            return this;
        }

        private MaxInit privacy() {
            // An empty array sets no data-processing options for the Facebook SDK, while AppLovin
            // gets consent true and do-not-sell false.
            AdSettings.setDataProcessingOptions(new String[] {});
            AppLovinPrivacySettings.setHasUserConsent(true, mApplication);
            AppLovinPrivacySettings.setDoNotSell(false, mApplication);
            return this;
        }

        private MaxInit normalSetting() {
            mAppLovinSdkSettings.setVerboseLogging(BaseMinovexAd.isShowLog());
            mAppLovinSdkSettings.setMuted(AdMute.isMuteAd());
            // Unlike doAddExternalUserId, the token is set here without an empty check, so a null
            // or empty value is passed through as is.
            mAppLovinSdkSettings.setExtraParameter("uid2_token", Utils.getUID2Token(mApplication));
            return this;
        }

        // 通过 AppLovinSdkSettings#setExtraParameter 设置 disable_b2b_ad_unit_ids，值为逗号分隔的 ad unit id 列表
        private MaxInit disableB2BAdUnitIds() {
            // An absent key, a null list or an empty list all leave the parameter unset.
            if (!mExtras.containsKey(KEY_DISABLE_B2B_AD_UNIT_IDS)) {
                return this;
            }
            // A value that is not a List throws here; the throw is not caught locally and ends MAX
            // init through the catch in the static init.
            List<String> disableB2bAdUnitIds = (List<String>) mExtras.get(KEY_DISABLE_B2B_AD_UNIT_IDS);
            if (disableB2bAdUnitIds != null && !disableB2bAdUnitIds.isEmpty()) {
                StringBuilder value = new StringBuilder();
                // Joins with commas and no trailing separator, e.g. ["a","b","c"] becomes "a,b,c".
                for (int i = 0; i < disableB2bAdUnitIds.size(); i++) {
                    value.append(disableB2bAdUnitIds.get(i));
                    if (i != disableB2bAdUnitIds.size() - 1) {
                        value.append(",");
                    }
                }
                mAppLovinSdkSettings.setExtraParameter(KEY_DISABLE_B2B_AD_UNIT_IDS, value.toString());
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, KEY_DISABLE_B2B_AD_UNIT_IDS + ":" + value);
                }
            }
            return this;
        }

        private MaxInit userJourney() {
            String uuid = AdUuid.get().getUuid(mApplication);
            // The identifier is only set when AdUuid returns a non-empty value; otherwise the SDK
            // settings keep whatever identifier they had.
            if (!TextUtils.isEmpty(uuid)) {
                mAppLovinSdkSettings.setUserIdentifier(uuid);
            }
            return this;
        }

        private MaxInit initConfiguration(String sdkKey) {
            final AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration
                    .builder(sdkKey, mApplication)
                    .setMediationProvider("max");
            try {
                // Each pair becomes one MaxSegment, with first as the key and second as the
                // values, e.g. (1, [2,3]) gives MaxSegment(1, [2,3]). Any failure, such as a wrong
                // type or a null element, is swallowed; because setSegmentCollection only runs
                // after the loop, no segments are sent at all in that case.
                List<Pair<Integer, List<Integer>>> allSegments = (List<Pair<Integer, List<Integer>>>) mExtras
                        .get("allSegments");
                if (allSegments != null) {
                    MaxSegmentCollection.Builder segmentBuilder = MaxSegmentCollection.builder();
                    for (Pair<Integer, List<Integer>> pair : allSegments) {
                        segmentBuilder.addSegment(new MaxSegment(pair.first, pair.second));
                    }
                    builder.setSegmentCollection(segmentBuilder.build());
                }
            } catch (Throwable ignore) {
            }
            // Selective initialization by ad unit applies only from the second session on, and
            // only when the config type is not the algorithm type; otherwise the ad unit list is
            // not set.
            if (SessionUtil.isNotFirstSession() && !ConfigTypeUtils.isAlgorithmType()) {
                initNetworkByAdUnitId(builder);
            }
            mConfiguration = builder.build();
            return this;
        }

        /**
         * 按照 ad unit id 做选择性初始化
         */
        private void initNetworkByAdUnitId(AppLovinSdkInitializationConfiguration.Builder builder) {
            List<String> adUnitIds = null;
            try {
                adUnitIds = (List<String>) mExtras.get("allAdUnitIds");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A missing, non-List or empty value leaves the builder without an ad unit list.
            if (adUnitIds == null || adUnitIds.isEmpty()) {
                return;
            }
            LogUtil.i(TAG, "selectiveInitAdUnitId: " + adUnitIds);
            builder.setAdUnitIds(adUnitIds);
        }

        private void init(IInitListener listener) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "init Max");
                LogUtil.i(TAG, "init Max AppLovinSdkSetting: " + mAppLovinSdkSettings.toString());
                LogUtil.i(TAG, "init Max UserIdentifier: " + mAppLovinSdkSettings.getUserIdentifier());
            }

            // Captured before initialize so the success log can report the elapsed milliseconds.
            long startTime = System.currentTimeMillis();

            // VunglePublisher.publish runs before the listener is notified. Exceptions thrown
            // inside this callback are outside the try in the static init and are not turned into
            // onError.
            AppLovinSdk. getInstance(mApplication).initialize(mConfiguration, configuration -> {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "init Max success，cost time：" + (System.currentTimeMillis() - startTime));
                    LogUtil.i(TAG, "init Max success：" + configuration.toString());
                }
                VunglePublisher.publish(mApplication);
                listener.onSuccess();
            });
        }

        private static void init(Application application, String sdkKey, Map<String, Object> extraParams,
                IInitListener listener) {
            // Any throw while building settings or the configuration, or while calling initialize,
            // becomes a single onError carrying the exception message.
            try {
                new MaxInit(application, extraParams).privacy().buildApplovinSdkSetting().normalSetting()
                        .disableB2BAdUnitIds()
                        .userJourney().initConfiguration(sdkKey).init(listener);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.e(TAG, "init Max exception = " + throwable.getMessage());
                listener.onError(AdError.AdapterInitFail.createExtraMsgError(throwable.getMessage()));
            }
        }
    }
}
