/*
 * Holds the parsed ad configuration for the whole process as a single instance. Placements are
 * keyed by name, ad units by unit ID and network configs by request network string, alongside
 * per-placement display settings that callers store. init builds all of this from an
 * AdConfigResult, and it registers each configured platform with AdapterRepository before
 * initialising adapters, because only platforms that have a load adapter yield ad units.
 * updateConfig later refreshes known placements in place when the strategy string changes or a
 * pull is forced, but it never adds placements. Lookups return null or a default when a key was
 * never stored.
 */
package com.minovex.adsdk.core;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.drarania.abcenter.util.CheckUtil;
import com.minovex.adsdk.MinovexAd;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AttachNetwork;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.OptionAdUnit;
import com.minovex.adsdk.core.config.model.Plan;
import com.minovex.adsdk.core.config.model.Segment;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataRepository {

    private static final String TAG = "ADSDK_DataRepository";

    /**
     * Maps a placement name to its group of units. Only parseConfig adds entries, so updateConfig
     * can change a group but never create one.
     */
    private final Map<String, PlacementAdUnit> mPlacementAdUnitMap = new HashMap<>(8);
    private final Map<String, NetworkConfig> mNetworkConfigMap = new HashMap<>();
    private final Map<String, String> mNetworkMapping = new HashMap<>();
    /**
     * Maps a unit ID to its AdUnit across all placements. A repeated ID reuses the first AdUnit
     * object, so two placements can hold the same instance.
     */
    private final Map<String, AdUnit> mAdUnitMap = new HashMap<>();
    /**
     * Keys come from getLayoutResKey, which joins the placement ID and the platform name.
     */
    private final Map<String, Integer> mLayoutResIdMap = new HashMap<>();

    /**
     * This map and the two below it are created on the first set call. The getters treat a null
     * map as holding nothing.
     */
    private Map<String, AdSize> mSplashAdSizeMap;
    private Map<String, BannerSize> mBannerSizeMap;
    private Map<String, View> mSplashViewMap;
    private String mABTestTag;

    /**
     * Strategy string of the last config that was applied. The public updateConfig compares
     * against it to decide whether to apply a new config.
     */
    private String mAllStrategy;


    private DataRepository() {

    }

    /**
     * Holder delays creating the instance until the first call. JVM class initialisation makes
     * that creation happen once, even when several threads call this.
     */
    public static DataRepository get() {
        return Holder.singleton;
    }

    /**
     * Must run before the lookups return any data. parseConfig never clears the maps, so on a
     * second call every unit ID already present is treated as a duplicate.
     */
    public void init(AdConfigResult config) throws Exception {
        parseConfig(config);
    }


    public PlacementAdUnit getPlacementAdUnit(String placementId) {
        return mPlacementAdUnitMap.get(placementId);
    }

    public boolean hasPlacementConfig(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return false;
        } else {
            return mPlacementAdUnitMap.containsKey(placementId);
        }
    }

    public NetworkConfig getNetworkConfig(String reqNetwork) {
        return mNetworkConfigMap.get(reqNetwork);
    }

    public Map<String, String> getNetworkMapping() {
        return mNetworkMapping;
    }

    public AdUnit getAdUnit(String adUnitId) {
        return mAdUnitMap.get(adUnitId);
    }

    /**
     * Collects every unit of the given platform, plus the segment pair of each such unit that has
     * a segment. Units without a segment are left out of the second list only, so the two lists
     * can differ in length and are not aligned by index.
     */
    public Pair<List<String>, List<Pair<Integer, List<Integer>>>> getAllAdUnitIdsAndSegments(Platform platform) {
        List<String> adUnitIds = new ArrayList<>();
        List<Pair<Integer, List<Integer>>> segments = new ArrayList<>();
        for (String adUnitId : mAdUnitMap.keySet()) {
            AdUnit adUnit = mAdUnitMap.get(adUnitId);
            if (adUnit != null && adUnit.getPlatform() == platform) {
                adUnitIds.add(adUnitId);
                Segment segment = adUnit.getSegment();
                if (segment == null) {
                    continue;
                }

                segments.add(segment.toPair());
            }
        }

        return new Pair<>(adUnitIds, segments);
    }

    public void setSplashAdSize(String placementId, AdSize adSize) {
        if (mSplashAdSizeMap == null) {
            mSplashAdSizeMap = new HashMap<>(2);
        }
        mSplashAdSizeMap.put(placementId, adSize);
    }

    /**
     * Falls back to AdSize.getDefaultAdSize when nothing was set for the placement.
     */
    public AdSize getSplashAdSize(String placementId) {
        if (mSplashAdSizeMap != null && mSplashAdSizeMap.containsKey(placementId)) {
            return mSplashAdSizeMap.get(placementId);
        } else {
            return AdSize.getDefaultAdSize();
        }
    }

    public void setBannerSize(String placementId, BannerSize size) {
        if (mBannerSizeMap == null) {
            mBannerSizeMap = new HashMap<>(2);
        }
        mBannerSizeMap.put(placementId, size);
    }

    /**
     * Falls back to BannerSize.getDefault when nothing was set for the placement.
     */
    public BannerSize getBannerSize(String placementId) {
        if (mBannerSizeMap != null && mBannerSizeMap.containsKey(placementId)) {
            return mBannerSizeMap.get(placementId);
        } else {
            return BannerSize.getDefault();
        }
    }

    /**
     * Plain concatenation with no separator; for example, placement "home" and a platform named
     * "abc" give the key "homeabc".
     */
    private String getLayoutResKey(String placementId, Platform platform) {
        return placementId + platform.getName();
    }

    public int getLayoutResId(String placementId, Platform platform) {
        String key = getLayoutResKey(placementId, platform);
        // Returns 0 for a missing key. Checking first also avoids unboxing a null Integer.
        if (!mLayoutResIdMap.containsKey(key)) {
            return 0;
        }

        return mLayoutResIdMap.get(key);
    }

    public void setLayoutResId(String placementId, Platform platform, int resID) {
        mLayoutResIdMap.put(getLayoutResKey(placementId, platform), resID);
    }

    public void setSplashView(String placementId, View adView) {
        if (mSplashViewMap == null) {
            mSplashViewMap = new HashMap<>(2);
        }
        mSplashViewMap.put(placementId, adView);
    }

    public View getSplashView(String placementId) {
        if (mSplashViewMap != null && mSplashViewMap.containsKey(placementId)) {
            return mSplashViewMap.get(placementId);
        } else {
            return null;
        }
    }

    /**
     * An option is dropped when its platform string is unknown or has no load adapter. A plan is
     * dropped when its placement type is unknown or when none of its options survive.
     */
    private void parseConfig(AdConfigResult config) {
        mAllStrategy = config.getAllStrategy();
        mABTestTag = config.getAllTag();
        // Adds to the mapping without clearing it, whereas updateConfig replaces it.
        mNetworkMapping.putAll(config.getNetworkMapping());
        List<NetworkConfig> items = config.getNetworkConfig();
        for (NetworkConfig item : items) {
            String platformStr = item.getRequestNetwork();
            Platform platform = Platform.fromStr(platformStr);
            // 根据config的内容记录当前sdk支持的platform
            AdapterRepository.get().addSupportPlatform(platform);
            mNetworkConfigMap.put(platformStr, item);
        }
        AdapterRepository.get().initAdapters();

        List<AdConfigResult.StrategyResult> strategyResults = config.getStrategyResultList();
        for (AdConfigResult.StrategyResult strategyResult : strategyResults) {
            Plan plan = strategyResult.getPlan();
            AdType placementType = AdType.fromStr(plan.getPlacementType());
            // An unknown placement type drops the whole plan, so that placement gets no entry.
            if (!placementType.valid()) {
                LogUtil.e(TAG, "unknown ad type: " + plan.getPlacementType());
                continue;
            }
            String placementId = plan.getPlacementName();
            List<AdUnit> adUnits = new ArrayList<>();
            List<OptionAdUnit> options = plan.getOptionAdUnits();
            for (OptionAdUnit option : options) {
                Platform platform = Platform.fromStr(option.getRequestNetwork());
                if (!platform.valid()) {
                    LogUtil.e(TAG, "unknown platform: " + option.getRequestNetwork());
                    continue;
                }
                if (AdapterRepository.get().getLoadAdapter(platform) == null) {
                    Log.e(TAG, "not support platform :" + platform + " please check config");
                    continue;
                }
                String adUnitId = option.getAdUnitId();
                // Unit IDs are global. A repeated ID keeps the first AdUnit's fields, and that
                // existing object is still added to this placement unless the log check below
                // throws.
                AdUnit adUnit = mAdUnitMap.get(adUnitId);
                if (adUnit == null) {
                    AdType adType;
                    // A valid per-option ad type overrides the placement type. An empty or unknown
                    // option type falls back to the placement type.
                    if (!TextUtils.isEmpty(option.getAdType()) && AdType.fromStr(option.getAdType()).valid()) {
                        adType = AdType.fromStr(option.getAdType());
                    } else {
                        adType = placementType;
                    }

                    List<RequestAttachNetworkInfo> infoList = new ArrayList<>();
                    List<AttachNetwork> attachNetworks = option.getAttachNetwork();
                    // A null attach list becomes an empty list, which getRequestAttachNetWorkInfo
                    // can iterate.
                    if (option.getAttachNetwork() != null) {
                        for (AttachNetwork attachNetWork : attachNetworks) {
                            infoList.add(RequestAttachNetworkInfo.toRequestAttachNetworkInfo(attachNetWork));
                        }
                    }
                    adUnit = new AdUnit();
                    adUnit.setPlacementId(placementId);
                    adUnit.setPlacementAdType(placementType);
                    adUnit.setAdUnitId(adUnitId);
                    adUnit.setEcpm(option.getPrice());
                    adUnit.setBidFloor(option.getBidFloor());
                    adUnit.setPlatform(platform);
                    adUnit.setAdType(adType);
                    adUnit.setGroupName(option.getGroupName());
                    adUnit.setPriority(option.getPriority());
                    adUnit.setIdType(option.getIdType());
                    adUnit.setRetryType(option.getRetryType());
                    adUnit.setAttachNetWorkConfigs(infoList);
                    adUnit.setSegment(option.getSegment());
                    adUnit.setPaymentNetwork(option.getPaymentNetwork());
                    adUnit.setStrategyId(strategyResult.getStrategyId());
                    adUnit.setPlanId(strategyResult.getPlanId());
                    mAdUnitMap.put(adUnitId, adUnit);
                } else {
                    // 配置中若存在相同单元Id，则忽略
                    LogUtil.e(TAG, "found duplicate adUnit:" + adUnitId);
                    // With logging on, a duplicate ID throws and stops the rest of the parse. With
                    // logging off, the duplicate is only logged.
                    if (MinovexAd.isShowLog()) {
                        throw new RuntimeException("duplicate adUnit:" + adUnitId);
                    }
                }

                // Keeps one object from being listed twice in the same placement when a plan
                // repeats a unit ID.
                if (!adUnits.contains(adUnit)) {
                    adUnits.add(adUnit);
                }
            }

            // A plan with no usable units is not stored, so hasPlacementConfig returns false for
            // that placement.
            if (adUnits.isEmpty()) {
                LogUtil.e(TAG, "adUnits is empty: " + placementId);
                continue;
            }

            PlacementAdUnit placementAdUnit = new PlacementAdUnit(strategyResult, adUnits);
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "parseConfig placementId :" + placementId + "  adUnits :" + adUnits.size());
            mPlacementAdUnitMap.put(placementId, placementAdUnit);
        }
    }

    /**
     * update config
     */
    public boolean updateConfig(AdConfigResult config, boolean forcePull) {
        // Short-circuits: without forcePull, the private update runs only when the strategy string
        // differs. For example, equal strings return false and change nothing. TextUtils.equals
        // treats two nulls as equal.
        return forcePull ? updateConfig(config) : (!TextUtils.equals(mAllStrategy, config.getAllStrategy()) && updateConfig(config));
    }

    /**
     * Applies a newer config only to placements that are already known. Network configs are only
     * added, and plans for unseen placements are skipped.
     */
    private boolean updateConfig(AdConfigResult config) {
        mAllStrategy = config.getAllStrategy();
        // Unlike init, this replaces the whole mapping.
        mNetworkMapping.clear();
        mNetworkMapping.putAll(config.getNetworkMapping());
        List<NetworkConfig> items = config.getNetworkConfig();
        for (NetworkConfig item : items) {
            String platformStr = item.getRequestNetwork();
            if (mNetworkConfigMap.containsKey(platformStr)) //此处只新增，已有的不动
                continue;
            Platform platform = Platform.fromStr(platformStr);
            // 根据config的内容记录当前sdk支持的platform 。
            AdapterRepository.get().addSupportPlatform(platform);
            mNetworkConfigMap.put(platformStr, item);
        }

        // Runs again so that adapters for newly added networks exist before the option loop checks
        // them.
        AdapterRepository.get().initAdapters();
        mABTestTag = config.getAllTag();

        List<AdConfigResult.StrategyResult> strategyResults = config.getStrategyResultList();
        int size = strategyResults.size();
        for (int i = 0; i < size; i++) {
            AdConfigResult.StrategyResult strategyResult = strategyResults.get(i);
            Plan plan = strategyResult.getPlan();
            AdType placementType = AdType.fromStr(plan.getPlacementType());
            if (!placementType.valid()) {
                LogUtil.e(TAG, "unknown ad type: " + plan.getPlacementType());
                continue;
            }
            String placementId = plan.getPlacementName();
            // No entry means the placement was unknown at init or was dropped there. It is not
            // created now.
            PlacementAdUnit placementAdUnit = getPlacementAdUnit(placementId);
            if (placementAdUnit == null) {
                continue;
            }
            List<AdUnit> adUnits = new ArrayList<>();
            List<OptionAdUnit> options = plan.getOptionAdUnits();
            for (OptionAdUnit option : options) {
                Platform platform = Platform.fromStr(option.getRequestNetwork());
                if (!platform.valid()) {
                    LogUtil.e(TAG, "unknown platform: " + option.getRequestNetwork());
                    continue;
                }
                if (AdapterRepository.get().getLoadAdapter(platform) == null) {
                    Log.e(TAG, "not support platform :" + platform + " please check config");
                    continue;
                }
                String adUnitId = option.getAdUnitId();
                // An existing unit is updated in place, so anyone holding the old reference sees
                // the new values. A new ID gets a fresh AdUnit, filled below. Unlike init, a
                // repeated ID does not throw, and the last option processed wins.
                AdUnit adUnit = mAdUnitMap.computeIfAbsent(adUnitId, id -> new AdUnit());

                AdType adType;
                if (!TextUtils.isEmpty(option.getAdType()) && AdType.fromStr(option.getAdType()).valid()) {
                    adType = AdType.fromStr(option.getAdType());
                } else {
                    adType = placementType;
                }
                List<RequestAttachNetworkInfo> infoList = new ArrayList<>();
                List<AttachNetwork> attachNetworks = option.getAttachNetwork();
                if (option.getAttachNetwork() != null) {
                    for (AttachNetwork attachNetWork : attachNetworks) {
                        infoList.add(RequestAttachNetworkInfo.toRequestAttachNetworkInfo(attachNetWork));
                    }
                }
                adUnit.setPlacementId(placementId);
                adUnit.setPlacementAdType(placementType);
                adUnit.setAdUnitId(adUnitId);
                adUnit.setEcpm(option.getPrice());
                adUnit.setBidFloor(option.getBidFloor());
                adUnit.setPlatform(platform);
                adUnit.setAdType(adType);
                adUnit.setGroupName(option.getGroupName());
                adUnit.setPriority(option.getPriority());
                adUnit.setIdType(option.getIdType());
                adUnit.setRetryType(option.getRetryType());
                adUnit.setAttachNetWorkConfigs(infoList);
                adUnit.setSegment(option.getSegment());
                adUnit.setPaymentNetwork(option.getPaymentNetwork());
                adUnit.setStrategyId(strategyResult.getStrategyId());
                adUnit.setPlanId(strategyResult.getPlanId());
                // Same guard as in parseConfig against listing one object twice in a placement.
                if (!adUnits.contains(adUnit)) {
                    adUnits.add(adUnit);
                }
            }
            // An empty result leaves the placement's previous units untouched.
            if (adUnits.isEmpty()) {
                LogUtil.e(TAG, "update config adUnits is empty: " + placementId);
                continue;
            }
            placementAdUnit.update(strategyResult, adUnits);
        }
        // Always true once reached, so the public method's result shows only whether an update
        // ran.
        return true;
    }

    public Set<String> getAllPlacementIds() {
        // Returns the live key view of the placement map, not a copy.
        return mPlacementAdUnitMap.keySet();
    }

    /**
     * Takes the first unit, in HashMap iteration order, that has an attach entry for the platform.
     * When several units carry different app IDs, which one wins is not defined. Returns "" when
     * no unit has an entry.
     */
    public String getAttachPlatformAppId(Platform platform) {
        for (String adUnitId : mAdUnitMap.keySet()) {
            RequestAttachNetworkInfo requestAttachNetworkInfo = mAdUnitMap.get(adUnitId).getRequestAttachNetWorkInfo(platform);
            if (requestAttachNetworkInfo != null) {
                return requestAttachNetworkInfo.getAppId();
            }
        }
        return "";
    }

    public String getABTestTag() {
        // Turns null or empty into "", so callers never get null.
        if (TextUtils.isEmpty(mABTestTag)) {
            return "";
        } else {
            return mABTestTag;
        }
    }

    public String getAllStrategy() {
        return mAllStrategy;
    }

    public List<PlacementAdUnit> getPlacementAdUnitByType(AdType type) {
        List<PlacementAdUnit> placementAdUnitList = new ArrayList<>();
        Collection<PlacementAdUnit> placementAdUnits = mPlacementAdUnitMap.values();
        for (PlacementAdUnit placementAdUnit : placementAdUnits) {
            // Enum constants are compared by reference, and each placement is checked in turn.
            if (placementAdUnit.getAdType() == type) {
                placementAdUnitList.add(placementAdUnit);
            }
        }
        return placementAdUnitList;
    }

    public List<AdUnit> getAllWaterfallAdUnits() {
        List<AdUnit> waterfallAdUnits = new ArrayList<>();
        for (PlacementAdUnit placementAdUnit : mPlacementAdUnitMap.values()) {
            List<AdUnit> placementWaterfallUnits = placementAdUnit.getWaterfallAdUnits();
            // Placements whose waterfall list is null or empty add nothing.
            if (CheckUtil.isListNullOrEmpty(placementWaterfallUnits)) continue;
            waterfallAdUnits.addAll(placementWaterfallUnits);
        }
        return waterfallAdUnits;
    }

    private static class Holder {
        private static final DataRepository singleton = new DataRepository();
    }

}
