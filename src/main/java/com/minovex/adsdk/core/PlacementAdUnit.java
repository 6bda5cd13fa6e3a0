package com.minovex.adsdk.core;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.Plan;
import com.minovex.adsdk.utils.SampleUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * One placement as the config in use gives it: its plan, its ad units, and those units by group
 * type. An update keeps each group object (a loader holds it) and only changes its units.
 */
public class PlacementAdUnit {
    private final Map<AdGroupType, AdGroup> mAdGroupMap = new EnumMap<>(AdGroupType.class);
    private AdConfigResult.StrategyResult mStrategyResult;
    private List<AdUnit> mAdUnits;

    public PlacementAdUnit(AdConfigResult.StrategyResult strategyResult, List<AdUnit> adUnits) {
        update(strategyResult, adUnits);
    }

    public void update(AdConfigResult.StrategyResult strategyResult, List<AdUnit> adUnits) {
        mStrategyResult = strategyResult;
        mAdUnits = adUnits;
        Map<AdGroupType, List<AdUnit>> units = new EnumMap<>(AdGroupType.class);
        for (AdUnit adUnit : adUnits) {
            adUnit.setAdGroupType(AdGroupType.getAdGroupType(adUnit));
            units.computeIfAbsent(adUnit.getAdGroupType(), type -> new ArrayList<>()).add(adUnit);
        }
        for (AdGroup adGroup : mAdGroupMap.values()) {
            adGroup.setAdUnits(new ArrayList<>());
        }
        for (Map.Entry<AdGroupType, List<AdUnit>> entry : units.entrySet()) {
            mAdGroupMap.computeIfAbsent(entry.getKey(), AdGroup::new).setAdUnits(entry.getValue());
        }
    }

    private Plan getPlan() {
        return mStrategyResult.getPlan();
    }

    public String getPlacementId() {
        return getPlan().getPlacementName();
    }

    public AdType getAdType() {
        return AdType.fromStr(getPlan().getPlacementType());
    }

    public String getStrategyId() {
        return mStrategyResult.getStrategyId();
    }

    public String getPlanId() {
        return mStrategyResult.getPlanId();
    }

    public List<AdUnit> getAdUnits() {
        return mAdUnits;
    }

    public Map<AdGroupType, AdGroup> getAdGroupMap() {
        return mAdGroupMap;
    }

    /**
     * A group whose type the current config no longer has.
     */
    public boolean isNotCurrentConfigAdGroup(AdGroup adGroup) {
        return adGroup.getAdUnits().isEmpty();
    }

    /**
     * The units whose id is priced by the price server (id type "waterfall").
     */
    public List<AdUnit> getWaterfallAdUnits() {
        List<AdUnit> list = new ArrayList<>();
        for (AdUnit adUnit : mAdUnits) {
            if ("waterfall".equals(adUnit.getIdType())) {
                list.add(adUnit);
            }
        }
        return list;
    }

    public int getBannerRefreshSeconds() {
        return getPlan().getRefreshSeconds();
    }

    /**
     * The refresh for a paying network, 0 when the plan names none for it.
     */
    public int getOverrideRefreshSeconds(String paymentNetwork) {
        Map<String, Integer> map = getPlan().getOverrideRefreshSeconds();
        Integer seconds = map == null ? null : map.get(paymentNetwork);
        return seconds == null ? 0 : seconds;
    }

    /**
     * Whether this user is in the share whose ad events are sent.
     */
    public boolean isSampleChoose() {
        return SampleUtils.getRandomNumberForSample() <= getPlan().getSampleRate();
    }
}
