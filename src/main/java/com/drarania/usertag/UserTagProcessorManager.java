/*
 * Owns the fixed list of tag processors, which all write into the UserTagData that
 * UserTagDataManager publishes. Each event becomes one call per processor, followed by one update.
 * init must run first: it initialises every processor, marks the manager ready and publishes the
 * first tags. startObserve hooks the activity lifecycle and the ad SDK bridge, and ad callbacks
 * are moved onto the main thread before they are dispatched.
 */
package com.drarania.usertag;

import android.app.Application;

import com.drarania.usertag.bridge.BridgeManager;
import com.drarania.usertag.bridge.UserTagAdData;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.processor.inner.AdValueTagProcessor;
import com.drarania.usertag.processor.inner.AfTagProcessor;
import com.drarania.usertag.processor.inner.DeviceTagProcessor;
import com.drarania.usertag.processor.inner.LocalTagProcessor;
import com.drarania.usertag.processor.inner.MoFlowDomainProcessor;
import com.drarania.usertag.processor.inner.PmFlowDomainProcessor;
import com.drarania.usertag.processor.inner.ServerTagProcessor;
import com.drarania.usertag.util.ThreadUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Hands each event to every processor, then lets UserTagDataManager publish what changed. Events
 * that come before init are dropped.
 */
public class UserTagProcessorManager {
    private final List<BaseUserTagProcessor> mProcessors;
    /**
     * Declared volatile so that a dispatch on another thread sees the flag as soon as init has set
     * it.
     */
    private volatile boolean isInit;

    public static UserTagProcessorManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final UserTagProcessorManager singleton = new UserTagProcessorManager();
    }

    private UserTagProcessorManager() {
        UserTagData userTagData = UserTagDataManager.get().getUserTagData();
        // Every event visits the processors in this order, so a processor sees what earlier ones
        // wrote during the same dispatch. They all share the store that update reads.
        mProcessors = Arrays.asList(new DeviceTagProcessor(userTagData), new AfTagProcessor(userTagData),
                new AdValueTagProcessor(userTagData), new LocalTagProcessor(userTagData),
                new MoFlowDomainProcessor(userTagData), new PmFlowDomainProcessor(userTagData),
                new ServerTagProcessor(userTagData));
    }

    /**
     * Observes the activities, and the ad fills and impressions of the ad SDK.
     */
    public void startObserve(Application application) {
        LifeCycleManager.get().startObserve(application);
        BridgeManager.startObserve(application, new BridgeManager.BridgeListener() {
            @Override
            public void onAdFill(UserTagAdData adData) {
                // The bridge may call back on any thread; each ad event is posted to the main
                // thread before it reaches the processors.
                ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.this.onAdFill(adData));
            }

            @Override
            public void onAdImpression(UserTagAdData adData) {
                ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.this.onAdImpression(adData));
            }
        });
    }

    public void init(UserTagInitParameter parameter) {
        for (BaseUserTagProcessor processor : mProcessors) {
            processor.init(parameter);
        }
        // The flag is set only after every processor has finished init, so events that arrive
        // during init are dropped.
        isInit = true;
        // Publishes the tags the processors set during init, even though no event has come.
        UserTagDataManager.get().update();
    }

    private void dispatch(Consumer<BaseUserTagProcessor> event) {
        // An event that arrives before init is lost; it is not queued or replayed later.
        if (!isInit) {
            return;
        }
        for (BaseUserTagProcessor processor : mProcessors) {
            event.accept(processor);
        }
        // One update runs per event, after all processors have handled it, so listeners see a
        // single combined change.
        UserTagDataManager.get().update();
    }

    public void setAfData(Map<String, String> afData) {
        dispatch(processor -> processor.setAfData(afData));
    }

    public void addLocalTag(String key, String value) {
        dispatch(processor -> processor.addLocalTag(key, value));
    }

    public void addLocalTag(String key, List<String> values) {
        dispatch(processor -> processor.addLocalTag(key, values));
    }

    public void removeLocalTag(String key) {
        dispatch(processor -> processor.removeLocalTag(key));
    }

    public void setMoFlowDomainTag(Map<String, String> map) {
        dispatch(processor -> processor.setMoFlowDomainTag(map));
    }

    public void setPmFlowDomainTag(Map<String, String> map) {
        dispatch(processor -> processor.setPmFlowDomainTag(map));
    }

    public void onAdFill(UserTagAdData adData) {
        dispatch(processor -> processor.onAdFill(adData));
    }

    public void onAdImpression(UserTagAdData adData) {
        dispatch(processor -> processor.onAdImpression(adData));
    }

    public void onActivityResumed() {
        dispatch(BaseUserTagProcessor::onActivityResumed);
    }

    public void onDebugChange() {
        dispatch(BaseUserTagProcessor::onDebugChange);
    }
}
