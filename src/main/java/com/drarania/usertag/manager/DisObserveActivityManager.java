/*
 * Keeps the set of activity classes whose resume should not refresh the tags; LifeCycleManager
 * asks isDisObserve on each resume.
 */
package com.drarania.usertag.manager;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Activities whose lifecycle the user tags do not observe.
 */
public class DisObserveActivityManager {
    private final Set<Class<? extends Activity>> mActivities = new HashSet<>();

    public static DisObserveActivityManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final DisObserveActivityManager singleton = new DisObserveActivityManager();
    }

    private DisObserveActivityManager() {
    }

    public void addDisObserveActivity(Class<? extends Activity>[] activities) {
        // The set keeps one entry per class, so adding a class twice is harmless.
        mActivities.addAll(Arrays.asList(activities));
    }

    public boolean isDisObserve(Activity activity) {
        // Compares the exact runtime class, so a subclass of an excluded activity is still
        // observed.
        return mActivities.contains(activity.getClass());
    }
}
