/*
 * Tells foreground from background by counting started activities, and passes each lifecycle event
 * to AppStatus' listeners. A config update is armed each time the app comes to the front and fires
 * once, on the next resume that qualifies. init must run before any callback can arrive, because
 * it is what registers the singleton with the application. When init is given an activity, it also
 * seeds the current activity and the started set, since that activity's own start callback has
 * already passed. All state lives in the one instance that get() returns.
 */
package com.minovex.adsdk.core.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.minovex.adsdk.MinovexMixer;
import com.minovex.adsdk.common.AdRelyTaskManager;
import com.minovex.adsdk.common.AppStatus;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Watches the app's activities: keeps the application and the current activity, tells AppStatus'
 * listeners, marks the app's first coming to the front, and updates the ad config each time the
 * app comes to the front, at the first resumed activity that is not disabled for it.
 */
public class AdLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private Application mApplication;
    /**
     * Weak, so a finished activity is never kept alive by the manager; get() gives null once it is
     * collected.
     */
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);
    /**
     * Activities started and not yet stopped, with weak keys so collected activities drop out.
     * Empty means no activity is in front.
     */
    private final Set<Activity> mStartedActivities = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<String> mDisableUpdateActivities = new HashSet<>();
    /**
     * True at start, so the first qualifying resume after init updates the config even without a
     * start callback; cleared once used, and set again on each return to the front.
     */
    private boolean mUpdatePending = true;

    /**
     * Does nothing by default; a listener overrides what it needs.
     */
    public static class SimpleActivityStatusListener implements AppStatus.AppStatusListener {
        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onBackground() {
        }

        @Override
        public void onBackToForeground() {
        }
    }

    public static AdLifecycleManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AdLifecycleManager singleton = new AdLifecycleManager();
    }

    private AdLifecycleManager() {
    }

    /**
     * An activity given as the context is taken as the one in front.
     */
    public synchronized void init(Context context) {
        // Later calls are ignored, so the callbacks are registered only once.
        if (mApplication != null) {
            return;
        }
        // The cast assumes the application context is an Application; otherwise it throws
        // ClassCastException.
        mApplication = (Application) context.getApplicationContext();
        mApplication.registerActivityLifecycleCallbacks(this);
        if (context instanceof Activity) {
            mCurrentActivity = new WeakReference<>((Activity) context);
            // Without this entry, the first stop would remove nothing and fire no onBackground.
            // The next start would also wrongly see the app as coming back to the front.
            mStartedActivities.add((Activity) context);
            AdRelyTaskManager.getInstance().setTaskReady(AdRelyTaskManager.TASK_KEY_APP_ENTER_FRONT);
        }
    }

    public Application getApplication() {
        return mApplication;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    @SafeVarargs
    public final void addDisableUpdateAdConfigActivity(Class<? extends Activity>... activities) {
        for (Class<? extends Activity> activity : activities) {
            mDisableUpdateActivities.add(activity.getName());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A stops, the set empties and onBackground fires; later A starts, wasBackground
        // is true, so the update is armed, the task is marked ready and listeners get
        // onBackToForeground.
        boolean wasBackground = mStartedActivities.isEmpty();
        mStartedActivities.add(activity);
        // Moving between the app's own activities starts the new one before the old one stops, so
        // the set is not empty and nothing fires.
        if (!wasBackground) {
            return;
        }
        mUpdatePending = true;
        AdRelyTaskManager.getInstance().setTaskReady(AdRelyTaskManager.TASK_KEY_APP_ENTER_FRONT);
        for (AppStatus.AppStatusListener listener : AppStatus.getInstance().getListeners()) {
            listener.onBackToForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
        for (AppStatus.AppStatusListener listener : AppStatus.getInstance().getListeners()) {
            listener.onActivityResumed(activity);
        }
        // The flag stays set while the config manager is not initialised or the activity is
        // disabled, so a later resume of another activity still gets the update.
        if (mUpdatePending && AdConfigManager.get().isInit()
                && !mDisableUpdateActivities.contains(activity.getClass().getName())) {
            mUpdatePending = false;
            MinovexMixer.get().updateAdConfig();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (AppStatus.AppStatusListener listener : AppStatus.getInstance().getListeners()) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Fires only when this call empties the set; removing an activity that was never recorded
        // returns false and fires nothing.
        if (mStartedActivities.remove(activity) && mStartedActivities.isEmpty()) {
            for (AppStatus.AppStatusListener listener : AppStatus.getInstance().getListeners()) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (AppStatus.AppStatusListener listener : AppStatus.getInstance().getListeners()) {
            listener.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
