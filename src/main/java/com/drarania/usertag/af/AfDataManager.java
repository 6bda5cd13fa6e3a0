/*
 * Holds the latest attribution data in a volatile field, so any thread reads the value most
 * recently set. Listeners are called directly on the caller's thread by setAfData, and only when
 * notify is true.
 */
package com.drarania.usertag.af;

import java.util.ArrayList;
import java.util.List;

/**
 * The current attribution data and its listeners.
 */
public class AfDataManager {
    private volatile AfData mAfData;
    private final List<AfDataUpdateListener> mListeners = new ArrayList<>();

    public static AfDataManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AfDataManager singleton = new AfDataManager();
    }

    private AfDataManager() {
    }

    public AfData getAfData() {
        return mAfData;
    }

    /**
     * Keeps the data; when it comes from the game, the listeners are told.
     */
    public void setAfData(AfData afData, boolean notify) {
        // The data is stored before any listener runs, so a listener that calls getAfData sees the
        // new value. With notify false the data is only stored.
        mAfData = afData;
        if (notify) {
            // Iterating over a copy lets a listener unregister itself while it is being called.
            for (AfDataUpdateListener listener : new ArrayList<>(mListeners)) {
                listener.onUpdate(afData);
            }
        }
    }

    public void addAfDataUpdateListener(AfDataUpdateListener listener) {
        // Adding the same listener again has no effect, so it is never called twice for one
        // update.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAfDataUpdateListener(AfDataUpdateListener listener) {
        mListeners.remove(listener);
    }
}
