package com.minovex.adsdk.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs work that relies on a moment (the app in front, the SDK started): at once when the moment
 * has come, else when it comes, in the order given, on the thread that marks it.
 */
public class AdRelyTaskManager {
    public static final String TASK_KEY_APP_ENTER_FRONT = "task_key_app_enter_front";

    private final Set<String> mReadyKeys = new HashSet<>();
    private final Map<String, List<Runnable>> mPendingTasks = new HashMap<>();

    public static AdRelyTaskManager getInstance() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AdRelyTaskManager singleton = new AdRelyTaskManager();
    }

    private AdRelyTaskManager() {
    }

    public void dealTask(String key, Runnable task) {
        synchronized (this) {
            if (!mReadyKeys.contains(key)) {
                mPendingTasks.computeIfAbsent(key, k -> new ArrayList<>()).add(task);
                return;
            }
        }
        task.run();
    }

    public void setTaskReady(String key) {
        List<Runnable> tasks;
        synchronized (this) {
            if (!mReadyKeys.add(key)) {
                return;
            }
            tasks = mPendingTasks.remove(key);
        }
        if (tasks != null) {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }
}
