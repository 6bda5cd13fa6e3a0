/*
 * Inherits all of the MAX loader's behaviour: each unit loads on its own and is reloaded at once
 * after use, or after a growing delay when it fails.
 */
package com.minovex.adsdk.ad.loader;

import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.core.AdGroup;
import com.minovex.adsdk.core.PlacementAdUnit;

/**
 * The MSP mediation's units, loaded as MAX's are.
 */
public class MspAdGroupLoader extends MaxAdGroupLoader {
    public MspAdGroupLoader(PlacementAdUnit placementAdUnit, AdGroup adGroup, BaseLoadStrategy loadStrategy) {
        super(placementAdUnit, adGroup, loadStrategy);
    }
}
