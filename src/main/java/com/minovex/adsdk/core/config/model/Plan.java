package com.minovex.adsdk.core.config.model;

import java.util.List;
import java.util.Map;

/**
 * What a strategy does for one placement: its type, its ad units, the banner refresh (in seconds,
 * with overrides by the paying network) and the share of users, in percent, whose ad events are
 * sent (100 when not given).
 */
public class Plan {
    private String placementName;
    private String placementType;
    private List<OptionAdUnit> optionAdUnits;
    private int refreshSeconds;
    private Map<String, Integer> overrideRefreshSeconds;
    private int sampleRate = 100;

    public String getPlacementName() {
        return placementName;
    }

    public String getPlacementType() {
        return placementType;
    }

    public List<OptionAdUnit> getOptionAdUnits() {
        return optionAdUnits;
    }

    public int getRefreshSeconds() {
        return refreshSeconds;
    }

    public Map<String, Integer> getOverrideRefreshSeconds() {
        return overrideRefreshSeconds;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
