/*
 * Builds analytics events for the ad SDK's lifecycle and passes each one to
 * AbCenterAnalyzeUtil.sendEvent on a single background thread. The events cover core init and
 * update, config, price and adapter errors, then request, fill, bid, show, click, close, reward
 * and readiness callbacks. Each public method fills a fresh Bundle in the same order: the shared
 * session and version keys from addPublicParams, the strategy and plan ids when an ad unit or
 * placement is known, then its own event keys, and it ends in statsEvent or logEvent. Request,
 * fill, show and bid events are sent only when the unit's placement was chosen for sampling;
 * otherwise they can only be printed as debug logs. Ad units come from the DataRepository
 * singleton, and position, show id, request id and show timestamps come from the StatsIdStore
 * singleton. Each method wraps its work in a catch-all, so a failure while reporting only prints a
 * stack trace and never reaches the caller.
 */
package com.minovex.adsdk.core;

import android.os.Bundle;
import android.util.Log;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.utils.ConfigUtils;
import com.minovex.adsdk.utils.PackageUtils;
import com.minovex.adsdk.utils.SampleUtils;
import com.minovex.adsdk.utils.TimeAnchorUtils;
import com.minovex.adsdk.utils.Utils;

@SuppressWarnings("unused")
public class Stats {
    /**
     * Log tag used only when an ad unit lookup fails and the event is dropped.
     */
    private static final String TAG = "ADSDK_Stats";
    /**
     * These strings are passed as the event name to both sendEvent and getEventLog, so changing
     * one changes the name under which that event is reported and printed.
     */
    private static final String EVENT_CORE_INIT = "adsdk_core_init";
    private static final String EVENT_CORE_UPDATE = "adsdk_core_update";
    private static final String EVENT_CORE_INIT_ERROR = "adsdk_core_init_error";
    private static final String EVENT_AD_REQUEST = "adsdk_ad_request";
    private static final String EVENT_AD_FILL = "adsdk_ad_fill";
    private static final String EVENT_AD_FILL_ERROR = "adsdk_ad_fill_error";
    private static final String EVENT_AD_SHOW = "adsdk_ad_show";
    private static final String EVENT_AD_SHOW_ERROR = "adsdk_ad_show_error";
    private static final String EVENT_AD_CLICK = "adsdk_ad_click";
    private static final String EVENT_AD_CLOSE = "adsdk_ad_close";
    private static final String EVENT_AD_SHOW_RECEIVED = "adsdk_show_callback_received";
    private static final String EVENT_AD_REWARD_RECEIVED = "adsdk_rewarded_callback_received";
    private static final String EVENT_BANNER_DURATION = "adsdk_banner_duration";

    private static final String EVENT_BANNER_SHOW_TIMING = "adsdk_banner_show_timing";
    private static final String EVENT_AD_READY = "adsdk_ad_is_ready";
    private static final String EVENT_ADAPTER_INIT_ERROR = "adsdk_adapter_init_error";
    private static final String EVENT_CONFIG_UPDATE_ERROR = "adsdk_config_update_error";
    private static final String EVENT_PRICE_UPDATE_ERROR = "adsdk_price_update_error";
    private static final String EVENT_MEDIATION_RECEIVED = "adsdk_mediation_callback_received";
    private static final String EVENT_AD_BID_REQUEST = "adsdk_ad_bid_request";
    private static final String EVENT_AD_BID_RESPONSE = "adsdk_ad_bid_response";
    private static final String EVENT_AD_BID_ERROR = "adsdk_ad_bid_error";
    private static final String EVENT_AD_BID_RESULT = "adsdk_ad_bid_result";

    /**
     * Placeholder value written into fields that have no ad unit or no bid winner. It is also the
     * default ready reason when an ad is ready.
     */
    public static final String VOID_STR = "void";

    /**
     * 上报sdk初始化成功
     */
    @SuppressWarnings("ConstantConditions")
    public static void statsCoreInit() {
        // Every lookup below runs inside the try, so an exception from any helper, such as a
        // missing Application, drops the whole init event instead of sending a partial one.
        try {
            Bundle bundle = new Bundle();
            // The overload without an ad unit is used because no strategy or plan exists at core
            // level, so only sdk_version, ad_session_id and ad_version_code are added here.
            addPublicParams(bundle);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            // sample_number is read fresh from SampleUtils for each event, so init and update may
            // report different numbers.
            bundle.putInt("sample_number", SampleUtils.getRandomNumberForSample());
            bundle.putDouble("RAM", PackageUtils.getDeviceRAM(AdLifecycleManager.get().getApplication()));
            bundle.putString("webview_version", Utils.getWebViewVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putString("play_service_version", Utils.getPlayServiceVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putString("strategy_id_list", DataRepository.get().getAllStrategy());
            bundle.putDouble("config_cost", TimeAnchorUtils.getConfigParseCost());
            bundle.putDouble("init_cost", TimeAnchorUtils.getInitCost());
            // config_type is the only key that statsCoreInit sends and statsCoreUpdate does not.
            bundle.putInt("config_type", AdConfigManager.get().getConfigType());
            statsEvent(EVENT_CORE_INIT, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * 上报sdk配置更新成功
     */
    @SuppressWarnings("ConstantConditions")
    public static void statsCoreUpdate() {
        // Same payload and order as statsCoreInit except config_type, sent under the update event
        // name with no sampling check.
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            bundle.putInt("sample_number", SampleUtils.getRandomNumberForSample());
            bundle.putDouble("RAM", PackageUtils.getDeviceRAM(AdLifecycleManager.get().getApplication()));
            bundle.putString("webview_version", Utils.getWebViewVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putString("play_service_version", Utils.getPlayServiceVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putString("strategy_id_list", DataRepository.get().getAllStrategy());
            bundle.putDouble("config_cost", TimeAnchorUtils.getConfigParseCost());
            bundle.putDouble("init_cost", TimeAnchorUtils.getInitCost());
            statsEvent(EVENT_CORE_UPDATE, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * @param errorCode 错误码
     * @param errorInfo 错误信息
     */
    public static void statsCoreInitError(int errorCode, String errorInfo) {
        // Core init errors skip the sampling gate and go straight to statsEvent. The int code is
        // converted to a String so error_code has the same type as in the other error events.
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("error_code", String.valueOf(errorCode));
            bundle.putString("error_message", errorInfo);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            statsEvent(EVENT_CORE_INIT_ERROR, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The two reasons are stored as given under error_code and error_message, and the event is
     * sent without a sampling check or country.
     */
    public static void statsConfigUpdateError(String reason, String networkResponseReason) {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("error_code", reason);
            bundle.putString("error_message", networkResponseReason);
            statsEvent(EVENT_CONFIG_UPDATE_ERROR, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Same shape as statsConfigUpdateError; only the event name differs, so the two can be told
     * apart downstream.
     */
    public static void statsPriceUpdateError(String reason, String networkResponseReason) {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("error_code", reason);
            bundle.putString("error_message", networkResponseReason);
            statsEvent(EVENT_PRICE_UPDATE_ERROR, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Adapter init failures are reported per network name with no ad unit or sampling lookup, so
     * only the base public params go with them.
     */
    public static void statsAdapterInitError(String primaryNetwork, String reason, String message) {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("primary_network", primaryNetwork);
            bundle.putString("error_code", reason);
            bundle.putString("error_message", message);
            statsEvent(EVENT_ADAPTER_INIT_ERROR, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void statsNetworkRequest(String adUnitId, String requestId) {
        try {
            // A null unit ends the method after an error log, so an unknown id never produces a
            // partial event.
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            //兜着
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            // Sampling is decided per placement, so every unit under one placement shares one send
            // decision.
            boolean isSample = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId()).isSampleChoose();

            // Three cases: sampled sends the event (and also prints it when debug logging is on);
            // not sampled with debug logging prints it as NOT_SEND; not sampled without debug
            // logging builds nothing.
            if (isSample || LogUtil.isShowLog()) {
                Bundle bundle = new Bundle();
                addPublicParams(bundle, adUnit);
                bundle.putString("primary_network", adUnit.getPlatform().getName());
                bundle.putString("ad_unit_id", adUnitId);
                bundle.putString("id_type", adUnit.getIdType());
                bundle.putString("placement", adUnit.getPlacementId());
                bundle.putString("ad_request_id", requestId);
                bundle.putString("segment", adUnit.getSegmentMsg());
                bundle.putString("ad_type", adUnit.getAdType().name);
                if (isSample) {
                    statsEvent(EVENT_AD_REQUEST, bundle);
                } else {
                    // isRealSend false only picks the NOT_SEND log tag. Nothing is handed to the
                    // sender on this branch.
                    logEvent(EVENT_AD_REQUEST, bundle, false);
                }

            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * @param adUnitId  广告id
     * @param requestId 请求id
     * @param duration  填充耗时
     * @param bundle    聚合广告源的附加参数
     */
    public static void statsADFill(String adUnitId, String requestId, long duration, Bundle bundle) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            // Same sampling gate as statsNetworkRequest, read from the unit's placement.
            boolean isSample = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId()).isSampleChoose();

            if (isSample || LogUtil.isShowLog()) {
                Bundle paramsBundle = new Bundle();
                addPublicParams(paramsBundle, adUnit);
                // The extra bundle is merged only for mediation units. It goes in before the fixed
                // keys, so any caller key with the same name, such as duration or placement, is
                // overwritten by the values set below.
                if (adUnit.isMediation()) {
                    paramsBundle.putAll(bundle);
                }
                paramsBundle.putString("primary_network", adUnit.getPlatform().getName());
                paramsBundle.putString("ad_unit_id", adUnitId);
                paramsBundle.putString("id_type", adUnit.getIdType());
                paramsBundle.putString("placement", adUnit.getPlacementId());
                paramsBundle.putString("ad_request_id", requestId);
                // The long duration is widened to a double here, while the bid events store their
                // duration as a String.
                paramsBundle.putDouble("duration", duration);
                paramsBundle.putString("segment", adUnit.getSegmentMsg());
                paramsBundle.putString("ad_type", adUnit.getAdType().name);
                if (isSample) {
                    statsEvent(EVENT_AD_FILL, paramsBundle);
                } else {
                    logEvent(EVENT_AD_FILL, paramsBundle, false);
                }

            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * @param adUnitId  广告id
     * @param requestId 请求id
     * @param error     错误信息
     * @param duration  请求耗时
     */
    public static void statsADFillError(String adUnitId, String requestId, AdError error, long duration) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId());
            // The unit lookup, sampling read and payload below follow statsADFill; only the send
            // rule changes.
            boolean isSample = placementAdUnit.isSampleChoose();
            //抽中且不是无填充或后台导致的错误才上报，否则仅在展示日志时打印
            boolean adFillError = isSample && error != AdError.NoFill && error != AdError.AppInBackground;
            // Example: a sampled placement failing with AdError.NoFill gives adFillError false, so
            // the event is only printed, and only with debug logging on; the same placement
            // failing with any other error gives true and the event is sent.
            if (adFillError || LogUtil.isShowLog()) {
                Bundle bundle = new Bundle();
                addPublicParams(bundle, adUnit);
                bundle.putString("primary_network", adUnit.getPlatform().getName());
                bundle.putString("ad_unit_id", adUnitId);
                bundle.putString("id_type", adUnit.getIdType());
                bundle.putString("placement", adUnit.getPlacementId());
                bundle.putString("ad_request_id", requestId);
                bundle.putDouble("duration", duration);
                // The numeric code is turned into a String by concatenation so error_code keeps
                // the String type used by the other events.
                bundle.putString("error_code", error.getCode() + "");
                bundle.putString("error_message", error.getErrorMessage());
                bundle.putString("segment", adUnit.getSegmentMsg());
                bundle.putString("ad_type", adUnit.getAdType().name);
                // Network and secondary details are copied from the error's extra bundle one key
                // at a time. This event uses network_error_msg, while statsAdBidError reads
                // network_error_message.
                bundle.putString("network_error_code", error.getExtraBundleValue("network_error_code"));
                bundle.putString("network_error_msg", error.getExtraBundleValue("network_error_msg"));
                bundle.putString("secondary_error_code", error.getExtraBundleValue("secondary_error_code"));
                bundle.putString("secondary_error_message", error.getExtraBundleValue("secondary_error_message"));

                if (adFillError) {
                    statsEvent(EVENT_AD_FILL_ERROR, bundle);
                } else {
                    logEvent(EVENT_AD_FILL_ERROR, bundle, false);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public static void statsADShow(String adUnitId, String requestId) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            // Show events use the same sampling gate as fill events.
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId());
            boolean isSample = placementAdUnit.isSampleChoose();
            if (isSample || LogUtil.isShowLog()) {
                Bundle bundle = new Bundle();
                addPublicParams(bundle, adUnit);

                bundle.putString("primary_network", adUnit.getPlatform().getName());
                bundle.putString("ad_unit_id", adUnitId);
                bundle.putString("id_type", adUnit.getIdType());
                bundle.putString("placement", adUnit.getPlacementId());
                bundle.putString("ad_request_id", requestId);
                // Position must be read before the show id, because getShowId takes the placement
                // and that position to pick the id.
                String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
                bundle.putString("position", position);
                bundle.putString("ad_show_id", StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));
                bundle.putString("segment", adUnit.getSegmentMsg());
                bundle.putString("ad_type", adUnit.getAdType().name);
                if (isSample) {
                    statsEvent(EVENT_AD_SHOW, bundle);
                } else {
                    logEvent(EVENT_AD_SHOW, bundle, false);
                }

            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Show callbacks are sent whenever the unit exists, whatever the sampling choice. The caller
     * bundle is merged after the public params, so it can replace strategy_id or ad_session_id,
     * but the fixed keys below overwrite it.
     */
    public static void statsADShowCallBackReceived(String adUnitId, String requestId, Bundle additionParamBundle) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle, adUnit);
            bundle.putAll(additionParamBundle);
            bundle.putString("primary_network", adUnit.getPlatform().getName());
            bundle.putString("ad_unit_id", adUnitId);
            bundle.putString("id_type", adUnit.getIdType());
            bundle.putString("placement", adUnit.getPlacementId());
            bundle.putString("ad_request_id", requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));
            bundle.putString("segment", adUnit.getSegmentMsg());
            bundle.putString("ad_type", adUnit.getAdType().name);
            statsEvent(EVENT_AD_SHOW_RECEIVED, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Same payload and merge order as statsADShowCallBackReceived, sent under the click event name
     * with no sampling check.
     */
    public static void statsADClick(String adUnitId, String requestId, Bundle additionParamBundle) {

        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle, adUnit);
            bundle.putAll(additionParamBundle);
            bundle.putString("primary_network", adUnit.getPlatform().getName());
            bundle.putString("ad_unit_id", adUnitId);
            bundle.putString("id_type", adUnit.getIdType());
            bundle.putString("placement", adUnit.getPlacementId());
            bundle.putString("ad_request_id", requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));
            bundle.putString("segment", adUnit.getSegmentMsg());
            bundle.putString("ad_type", adUnit.getAdType().name);
            statsEvent(EVENT_AD_CLICK, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Close events carry the same keys as show callbacks plus a display duration measured from the
     * stored show time.
     */
    public static void statsADClose(String adUnitId, String requestId, Bundle additionParamBundle) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle, adUnit);
            bundle.putAll(additionParamBundle);
            bundle.putString("primary_network", adUnit.getPlatform().getName());
            bundle.putString("ad_unit_id", adUnitId);
            bundle.putString("id_type", adUnit.getIdType());
            bundle.putString("placement", adUnit.getPlacementId());
            bundle.putString("ad_request_id", requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));
            // The show timestamp is looked up by ad unit id, while position and show id are looked
            // up by placement.
            long showTimestamp = StatsIdStore.get().getShowTimestamp(adUnitId);
            // A stored value of -1 is reported unchanged as -1. Otherwise the duration is now
            // minus the timestamp, e.g. shown at 1,000,000 ms and closed at 1,012,500 ms gives
            // 12500.
            bundle.putDouble("duration", showTimestamp != -1 ? System.currentTimeMillis() - showTimestamp : -1);
            bundle.putString("segment", adUnit.getSegmentMsg());
            bundle.putString("ad_type", adUnit.getAdType().name);
            statsEvent(EVENT_AD_CLOSE, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Show errors come from the caller's bundle merged before the fixed keys. This event has no
     * AdError argument, so any error details must arrive in that bundle.
     */
    public static void statsADShowError(String adUnitId, String requestId, Bundle additionParamBundle) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle, adUnit);
            bundle.putAll(additionParamBundle);
            bundle.putString("primary_network", adUnit.getPlatform().getName());
            bundle.putString("ad_unit_id", adUnitId);
            bundle.putString("id_type", adUnit.getIdType());
            bundle.putString("placement", adUnit.getPlacementId());
            bundle.putString("ad_request_id", requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));
            bundle.putString("segment", adUnit.getSegmentMsg());
            bundle.putString("ad_type", adUnit.getAdType().name);
            statsEvent(EVENT_AD_SHOW_ERROR, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Reward callbacks follow the same key set and merge order as click and close, and are sent
     * unsampled.
     */
    public static void statsADRewardCallbackReceived(String adUnitId, String requestId, Bundle additionParamBundle) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle, adUnit);
            bundle.putAll(additionParamBundle);
            bundle.putString("primary_network", adUnit.getPlatform().getName());
            bundle.putString("ad_unit_id", adUnitId);
            bundle.putString("id_type", adUnit.getIdType());
            bundle.putString("placement", adUnit.getPlacementId());
            bundle.putString("ad_request_id", requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));
            bundle.putString("segment", adUnit.getSegmentMsg());
            bundle.putString("ad_type", adUnit.getAdType().name);
            statsEvent(EVENT_AD_REWARD_RECEIVED, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * This event works from a placement id alone. The placement supplies strategy_id and plan_id,
     * and no ad unit lookup or sampling check takes place.
     */
    public static void statsBannerDuration(String placement, double duration) {
        try {
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placement);
            Bundle bundle = new Bundle();
            addPublicParams(bundle, placementAdUnit);
            bundle.putString("placement", placement);
            String position = StatsIdStore.get().getPosition(placement);
            bundle.putString("position", position);
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(placement, position));
            bundle.putDouble("duration", duration);
            statsEvent(EVENT_BANNER_DURATION, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * The event is sent under the banner show timing name and carries only the placement, its
     * current position and its show id.
     */
    public static void statsAdShowTiming(String placement) {
        try {
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placement);
            Bundle bundle = new Bundle();
            addPublicParams(bundle, placementAdUnit);
            bundle.putString("placement", placement);
            String position = StatsIdStore.get().getPosition(placement);
            bundle.putString("position", position);
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(placement, position));
            statsEvent(EVENT_BANNER_SHOW_TIMING, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Supplies the reason: VOID_STR when ready, "no_fill" otherwise.
     */
    public static void statsADReady(String placement, String adUnitId, boolean isReady) {
        statsADReady(placement, adUnitId, isReady, isReady ? VOID_STR : "no_fill");
    }

    public static void statsADReady(String placement, String adUnitId, boolean isReady, String reason) {
        try {
            // The ad unit is fetched only when the ad is ready. A not-ready report therefore
            // ignores adUnitId and reports every unit field as VOID_STR.
            AdUnit adUnit = isReady ? DataRepository.get().getAdUnit(adUnitId) : null;
            //兜着
            if (isReady && adUnit == null) {
                Log.e(TAG, "stats ad ready error ad unit not find  :" + adUnitId);
                return;
            }
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placement);

            Bundle bundle = new Bundle();
            // Strategy and plan ids come from the unit when there is one, otherwise from the
            // placement, so a not-ready event still carries them.
            if (adUnit != null) {
                addPublicParams(bundle, adUnit);
            } else {
                addPublicParams(bundle, placementAdUnit);
            }
            bundle.putString("primary_network", adUnit != null ? adUnit.getPlatform().getName() : VOID_STR);
            bundle.putString("ad_unit_id", adUnit != null ? adUnit.getAdUnitId() : VOID_STR);
            bundle.putString("id_type", adUnit != null ? adUnit.getIdType() : VOID_STR);
            bundle.putString("placement", placement);
            // The request id is read from StatsIdStore by ad unit id rather than passed in, so it
            // reflects whatever request was last stored for that unit.
            bundle.putString("ad_request_id", adUnit != null ? StatsIdStore.get().getRequestId(adUnit.getAdUnitId()) : VOID_STR);
            String position = StatsIdStore.get().getPosition(placement);
            bundle.putString("position", position);
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(placement, position));
            bundle.putString("ready_status", isReady ? "ready" : "not_ready");
            bundle.putString("segment", adUnit != null ? adUnit.getSegmentMsg() : VOID_STR);
            bundle.putString("ad_type", adUnit != null ? adUnit.getAdType().name : VOID_STR);
            bundle.putString("reason", reason);
            // Readiness events are sent whether or not the placement was sampled.
            statsEvent(EVENT_AD_READY, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Mediation callbacks are sent unsampled, with the caller bundle merged before the fixed keys.
     */
    public static void statsMediationCallbackReceived(String adUnitId, String requestId, Bundle additionParamBundle) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle, adUnit);
            bundle.putAll(additionParamBundle);
            bundle.putString("primary_network", adUnit.getPlatform().getName());
            bundle.putString("ad_unit_id", adUnitId);
            bundle.putString("id_type", adUnit.getIdType());
            bundle.putString("placement", adUnit.getPlacementId());
            bundle.putString("ad_request_id", requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));
            // secondary_ad_unit_id is set to VOID_STR only when the caller did not supply it, so a
            // caller value always wins for this one key.
            if (!bundle.containsKey("secondary_ad_unit_id")) {
                bundle.putString("secondary_ad_unit_id", VOID_STR);
            }
            bundle.putString("segment", adUnit.getSegmentMsg());
            bundle.putString("ad_type", adUnit.getAdType().name);
            statsEvent(EVENT_MEDIATION_RECEIVED, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void statsAdBidRequest(String adUnitId, String requestId) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            //兜着
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            // The bundle is built before the sampling check, so it is assembled even when it will
            // only go to logEvent.
            Bundle bundle = new Bundle();
            addPublicParams(bundle, adUnit);
            bundle.putString("ad_request_id", requestId);
            bundle.putString("placement", adUnit.getPlacementId());
            bundle.putString("primary_network", adUnit.getPlatform().getName());
            bundle.putString("ad_unit_id", adUnitId);
            bundle.putString("ad_type", adUnit.getAdType().name);
            bundle.putString("id_type", adUnit.getIdType());
            // bid_floor is stored as a String of the unit's floor, in the same form as in the
            // other bid events.
            bundle.putString("bid_floor", String.valueOf(adUnit.getBidFloor()));
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId());
            if (placementAdUnit.isSampleChoose()) {
                statsEvent(EVENT_AD_BID_REQUEST, bundle);
            } else {
                logEvent(EVENT_AD_BID_REQUEST, bundle, false);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void statsAdBidResponse(String adUnitId, String requestId, long duration, Bundle additionParamBundle) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle, adUnit);
            // Caller keys are merged first, so the fixed keys below, including duration, replace
            // any caller values with the same name.
            bundle.putAll(additionParamBundle);
            bundle.putString("ad_request_id", requestId);
            bundle.putString("placement", adUnit.getPlacementId());
            bundle.putString("primary_network", adUnit.getPlatform().getName());
            bundle.putString("ad_unit_id", adUnitId);
            bundle.putString("ad_type", adUnit.getAdType().name);
            bundle.putString("id_type", adUnit.getIdType());
            // Duration is stored as a String here, unlike the double stored by statsADFill.
            bundle.putString("duration", String.valueOf(duration));
            bundle.putString("bid_floor", String.valueOf(adUnit.getBidFloor()));
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId());
            if (placementAdUnit.isSampleChoose()) {
                statsEvent(EVENT_AD_BID_RESPONSE, bundle);
            } else {
                logEvent(EVENT_AD_BID_RESPONSE, bundle, false);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void statsAdBidError(String adUnitId, String requestId, long duration, AdError error) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle, adUnit);
            bundle.putString("ad_request_id", requestId);
            bundle.putString("placement", adUnit.getPlacementId());
            bundle.putString("primary_network", adUnit.getPlatform().getName());
            bundle.putString("ad_unit_id", adUnitId);
            bundle.putString("ad_type", adUnit.getAdType().name);
            bundle.putString("id_type", adUnit.getIdType());
            bundle.putString("duration", String.valueOf(duration));
            bundle.putString("bid_floor", String.valueOf(adUnit.getBidFloor()));
            // Error code and message are converted to Strings so they match the key types used by
            // statsADFillError.
            bundle.putString("error_code", String.valueOf(error.getCode()));
            bundle.putString("error_message", error.getErrorMessage());
            bundle.putString("network_error_code", error.getExtraBundleValue("network_error_code"));
            bundle.putString("network_error_message", error.getExtraBundleValue("network_error_message"));

            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId());

            // Unlike fill errors, NoFill is still sent here; only AdError.AppInBackground or an
            // unsampled placement sends it to logEvent. Example: a sampled placement with NoFill
            // is sent, while one with AppInBackground is not.
            boolean adBidError = placementAdUnit.isSampleChoose() && error != AdError.AppInBackground;
            if (adBidError) {
                statsEvent(EVENT_AD_BID_ERROR, bundle);
            } else {
                logEvent(EVENT_AD_BID_ERROR, bundle, false);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * A null winner means no unit won. Every unit field then becomes VOID_STR and the strategy and
     * plan ids come from the placement. This is the only method here that accepts a null extra
     * bundle.
     */
    public static void statsAdBidResult(PlacementAdUnit placementAdUnit, String requestId, AdUnit winner, Bundle additionParamBundle) {
        try {
            Bundle bundle = new Bundle();
            if (winner != null) {
                addPublicParams(bundle, winner);
            } else {
                addPublicParams(bundle, placementAdUnit);
            }
            if (additionParamBundle != null) {
                bundle.putAll(additionParamBundle);
            }
            bundle.putString("ad_request_id", requestId);
            bundle.putString("placement", placementAdUnit.getPlacementId());
            bundle.putString("primary_network", winner == null ? VOID_STR : winner.getPlatform().getName());
            bundle.putString("ad_unit_id", winner == null ? VOID_STR : winner.getAdUnitId());
            bundle.putString("ad_type", winner == null ? VOID_STR : winner.getAdType().name);
            bundle.putString("id_type", winner == null ? VOID_STR : winner.getIdType());
            // Sampling is read from the placement passed in, not looked up from DataRepository.
            if (placementAdUnit.isSampleChoose()) {
                statsEvent(EVENT_AD_BID_RESULT, bundle);
            } else {
                logEvent(EVENT_AD_BID_RESULT, bundle, false);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Adds the unit's strategy and plan ids after the base keys. Callers add their own keys
     * afterwards, so later puts can overwrite these.
     */
    private static void addPublicParams(Bundle bundle, AdUnit adUnit) {
        addPublicParams(bundle);
        bundle.putString("strategy_id", adUnit.getStrategyId());
        bundle.putString("plan_id", adUnit.getPlanId());
    }

    /**
     * Same keys as the AdUnit overload, read from the placement for events that have no single
     * unit.
     */
    private static void addPublicParams(Bundle bundle, PlacementAdUnit adUnit) {
        addPublicParams(bundle);
        bundle.putString("strategy_id", adUnit.getStrategyId());
        bundle.putString("plan_id", adUnit.getPlanId());
    }

    /**
     * Base keys shared by every event. ad_session_id comes from StatsIdStore at call time, so
     * events from one session share it.
     */
    private static void addPublicParams(Bundle bundle) {
        bundle.putString("sdk_version", "6.2.1.0");
        bundle.putString("ad_session_id", StatsIdStore.get().getSid());
        bundle.putString("ad_version_code", String.valueOf(ConfigUtils.getAdVersionCode()));
    }

    /**
     * Prints the event first when debug logging is on, then queues the send on the single-thread
     * executor, so sends keep the order in which this method was called.
     */
    @SuppressWarnings("SameParameterValue")
    private static void statsEvent(String event, Bundle bundle) {
        if (LogUtil.isShowLog()) {
            logEvent(event, bundle, true);
        }

        // The lambda captures the same Bundle instance, so nothing may change that bundle after
        // this call; every caller here builds a fresh one.
        ThreadUtils.runOnSingleThread(() -> AbCenterAnalyzeUtil.sendEvent(event, bundle));
    }

    /**
     * Only formats and prints the event through LogUtil.i under a tag that shows whether it was
     * really sent. It never sends anything.
     */
    private static void logEvent(String event, Bundle bundle, boolean isRealSend) {
        LogUtil.i(isRealSend ? "ADSDK_ADEVENT_REAL_SEND" : "ADSDK_ADEVENT_NOT_SEND", AbCenterAnalyzeUtil.getEventLog(event, bundle));
    }
}
