/*
 * Registers itself once as the app's activity-lifecycle callback and keeps the Application, which
 * other code reads to reach app storage. Only a resume does any work: unless the activity is
 * excluded, it sends onActivityResumed to the processors. That call is dropped when it comes
 * before init.
 */
package com.drarania.usertag.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drarania.usertag.UserTagProcessorManager;

/**
 * Observes the app's activities: each observed activity that resumes refreshes the tags that
 * change with time. Activities given to DisObserveActivityManager are left out.
 */
public class LifeCycleManager implements Application.ActivityLifecycleCallbacks {
    private Application mApplication;

    public static LifeCycleManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final LifeCycleManager singleton = new LifeCycleManager();
    }

    private LifeCycleManager() {
    }

    public void startObserve(Application application) {
        // Later calls are ignored, so the callbacks are never registered twice and the first
        // application is kept.
        if (mApplication != null) {
            return;
        }
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Returns null until startObserve has run, and callers such as the debug manager check for
     * that.
     */
    public Application getApplication() {
        return mApplication;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Excluded activities resume without refreshing the time-based tags.
        if (DisObserveActivityManager.get().isDisObserve(activity)) {
            return;
        }
        UserTagProcessorManager.get().onActivityResumed();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
