/*
 * A singleton that passes each fill or impression to every registered listener, in the order they
 * were added and on the caller's thread. Adding the same listener twice makes it get each event
 * twice.
 */
package com.minovex.adsdk.impression;

import com.minovex.adsdk.core.AdUnit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each ad fill and each ad impression, with its ad unit and eCPM, to the listeners.
 */
public class AdRevenueManager {
    /**
     * Copy-on-write, so a listener added while an event is being delivered does not disturb the
     * loop; it gets only later events.
     */
    private final List<AdFillListener> mFillListeners = new CopyOnWriteArrayList<>();
    private final List<AdImpressionListener> mImpressionListeners = new CopyOnWriteArrayList<>();

    public static AdRevenueManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AdRevenueManager singleton = new AdRevenueManager();
    }

    private AdRevenueManager() {
    }

    public void addAdFillListener(AdFillListener listener) {
        mFillListeners.add(listener);
    }

    public void addAdImpressionListener(AdImpressionListener listener) {
        mImpressionListeners.add(listener);
    }

    /**
     * A listener that throws stops delivery to the ones after it, and the exception reaches the
     * caller.
     */
    public void onAdFill(AdUnit adUnit) {
        for (AdFillListener listener : mFillListeners) {
            listener.onAdFill(adUnit);
        }
    }

    public void onAdImpression(AdUnit adUnit) {
        for (AdImpressionListener listener : mImpressionListeners) {
            listener.onAdImpression(adUnit);
        }
    }

    public interface AdFillListener {
        void onAdFill(AdUnit adUnit);
    }

    public interface AdImpressionListener {
        void onAdImpression(AdUnit adUnit);
    }
}
