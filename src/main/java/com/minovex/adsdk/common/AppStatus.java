package com.minovex.adsdk.common;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the app's state: activities shown, paused and closed, and the app going to the
 * background and back. AdLifecycleManager tells them, on the main thread.
 */
public class AppStatus {
    private final List<AppStatusListener> mListeners = new CopyOnWriteArrayList<>();

    public interface AppStatusListener {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityDestroyed(Activity activity);

        void onBackground();

        void onBackToForeground();
    }

    public static AppStatus getInstance() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AppStatus singleton = new AppStatus();
    }

    private AppStatus() {
    }

    public void addAppStatusListener(AppStatusListener listener) {
        mListeners.add(listener);
    }

    public void removeAppStatusListener(AppStatusListener listener) {
        mListeners.remove(listener);
    }

    public List<AppStatusListener> getListeners() {
        return mListeners;
    }
}
