package com.minovex.adsdk.mediation.applovinmax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Work held back until its key is notified, such as a banner's revenue until the banner is in
 * its container. Notifying runs the key's work once, in order. Main thread only.
 */
public class PendingTaskManager {
    private static final Map<String, List<Runnable>> sTasks = new HashMap<>();

    public static void registerPendingTask(String key, Runnable task) {
        sTasks.computeIfAbsent(key, k -> new ArrayList<>()).add(task);
    }

    public static void notify(String key) {
        List<Runnable> tasks = sTasks.remove(key);
        if (tasks != null) {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }
}
