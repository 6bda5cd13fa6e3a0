package com.minovex.abtest.business;

import com.minovex.abtest.util.AbTestLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs each keyed task once per process: a task dealt again under a key that ran is dropped, so a
 * second init fetches no second remote config.
 */
public class RelyTaskManager {
    private final Set<String> mDealtKeys = Collections.synchronizedSet(new HashSet<>());

    public static RelyTaskManager get() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final RelyTaskManager instance = new RelyTaskManager();
    }

    private RelyTaskManager() {
    }

    public void dealTask(String key, Runnable task) {
        if (!mDealtKeys.add(key)) {
            AbTestLog.log("task dealt already: " + key);
            return;
        }
        task.run();
    }
}
