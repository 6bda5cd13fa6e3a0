/*
 * Keeps one load strategy per placement and routes the game's ad calls to them on the main thread.
 * init parses the config into DataRepository and builds a strategy for each placement, attaching
 * any listener registered earlier. It then starts the networks and, last of all, marks the
 * SDK-init task ready. runWhenStarted and updateAdConfig hand their work to AdRelyTaskManager
 * under that same task key. Readiness queries do not wait: before init they find no strategy and
 * answer false or null.
 */
package com.minovex.adsdk;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.ad.strategy.banner.BannerLoadImpl;
import com.minovex.adsdk.ad.strategy.inter.InterLoadImpl;
import com.minovex.adsdk.ad.strategy.mrec.MRECLoadImpl;
import com.minovex.adsdk.ad.strategy.nativead.NativeLoadImpl;
import com.minovex.adsdk.ad.strategy.reward.RewardLoadImpl;
import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.AdRelyTaskManager;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.AdPriceManager;
import com.minovex.adsdk.core.config.CheckAdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.remote.AlgorithmConfigLoader;
import com.minovex.adsdk.core.config.remote.RemoteConfigError;
import com.minovex.adsdk.merge.MergeManager;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the ads behind MinovexAd: one load strategy per placement of the config. Work on ads runs
 * on the main thread; the game's calls before the SDK has started wait for it.
 */
public class MinovexMixer {
    private static final String TAG = "ADSDK_MinovexMixer";
    /**
     * Filled only inside init, on the main thread, and read from whatever thread the game calls
     * on. Lookups that skip runWhenStarted therefore see an empty map before init.
     */
    private final Map<String, BaseLoadStrategy> mStrategyMap = new ConcurrentHashMap<>();
    /**
     * Kept apart from the strategies so that a listener registered before init reaches the
     * strategy that init builds later. A second registration for the same placement replaces the
     * first.
     */
    private final Map<String, IADListener> mListenerMap = new ConcurrentHashMap<>();

    /**
     * The holder idiom creates the single instance on the first call, relying on the JVM's class
     * initialisation to make exactly one.
     */
    public static MinovexMixer get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final MinovexMixer singleton = new MinovexMixer();
    }

    private MinovexMixer() {
    }

    /**
     * Fills the repository from the config, makes the strategies and starts the networks.
     */
    public void init(AdConfigResult adConfig, IInitListener initListener) {
        // init returns at once; the parsing, the strategies and the listener's callbacks all come
        // later on the main thread.
        ThreadUtils.runOnUiThread(() -> {
            // When the config fails to parse, the error is reported and init returns before any
            // strategy is built, so the SDK-init task is never set ready from here.
            try {
                DataRepository.get().init(adConfig);
            } catch (Throwable e) {
                LogUtil.e(TAG, "init config fail: " + e);
                Stats.statsCoreInitError(CheckAdConfig.SDK_INIT_ERROR_PARSE_CONFIG, e.getMessage());
                if (initListener != null) {
                    initListener.onError(AdError.AdsdkInitFail.createExtraMsgError(e.getMessage()));
                }
                return;
            }
            // Must follow DataRepository.init, since the tag is read from the config that was just
            // stored.
            setABTestTag();
            for (String placementId : DataRepository.get().getAllPlacementIds()) {
                // A placement whose ad type has no strategy gets no entry; later calls for it only
                // log "no placement".
                BaseLoadStrategy strategy = createStrategy(placementId);
                if (strategy != null) {
                    // The listener is null here when the game has not registered one for this
                    // placement yet.
                    strategy.setAdListener(mListenerMap.get(placementId));
                    mStrategyMap.put(placementId, strategy);
                }
            }
            AdapterRepository.get().preInitPlatforms();
            Stats.statsCoreInit();
            LogUtil.i(TAG, "init success, placements: " + mStrategyMap.keySet());
            if (initListener != null) {
                initListener.onSuccess();
            }
            // Set ready last, after the map is filled and onSuccess has run, so that deferred
            // calls find their strategies.
            AdRelyTaskManager.getInstance().setTaskReady(MergeManager.TASK_KEY_SDK_INIT);
        });
    }

    /**
     * APPOPEN shares the interstitial strategy; any other unmatched type yields null.
     */
    private static BaseLoadStrategy createStrategy(String placementId) {
        switch (DataRepository.get().getPlacementAdUnit(placementId).getAdType()) {
            case INTERSTITIAL:
            case APPOPEN:
                return new InterLoadImpl(placementId);
            case REWARDED:
                return new RewardLoadImpl(placementId);
            case BANNER:
                return new BannerLoadImpl(placementId);
            case MREC:
                return new MRECLoadImpl(placementId);
            case NATIVE:
                return new NativeLoadImpl(placementId);
            default:
                return null;
        }
    }

    /**
     * Runs on the main thread once the SDK has started; with no such placement, nothing runs.
     */
    private void runWhenStarted(String placementId, StrategyTask task) {
        // Two hops: the work waits on the SDK-init task and is then posted to the main thread. The
        // strategy is looked up when the task runs, not when it was queued, so a call made before
        // init reaches the strategy that init built.
        AdRelyTaskManager.getInstance().dealTask(MergeManager.TASK_KEY_SDK_INIT, () -> ThreadUtils.runOnUiThread(() -> {
            BaseLoadStrategy strategy = mStrategyMap.get(placementId);
            if (strategy == null) {
                LogUtil.w(TAG, "no placement: " + placementId);
                return;
            }
            task.run(strategy);
        }));
    }

    /**
     * Lets each public method pass a method reference such as BaseLoadStrategy::load in place of a
     * lambda.
     */
    private interface StrategyTask {
        void run(BaseLoadStrategy strategy);
    }

    /**
     * Runs on the caller's thread and is not deferred. The listener is stored even when no
     * strategy exists yet, and it is swapped in at once when one does.
     */
    public void registerListener(String placementId, IADListener listener) {
        mListenerMap.put(placementId, listener);
        BaseLoadStrategy strategy = mStrategyMap.get(placementId);
        if (strategy != null) {
            strategy.setAdListener(listener);
        }
    }

    public void load(String placementId) {
        runWhenStarted(placementId, BaseLoadStrategy::load);
    }

    /**
     * Whether an ad can be shown now; sends the ready event for this position and show id.
     */
    public boolean isReady(String placementId, String position, String showId) {
        // The position and show id are stored before the ready event is sent. The event carries
        // the ready unit's id, or VOID_STR when none is ready.
        StatsIdStore.get().updatePositionAndShowId(placementId, position, showId);
        AdUnit adUnit = getValidAdUnit(placementId);
        Stats.statsADReady(placementId, adUnit == null ? Stats.VOID_STR : adUnit.getAdUnitId(), adUnit != null);
        return adUnit != null;
    }

    /**
     * position is not used here, and no event is sent, unlike isReady.
     */
    public boolean isValid(String placementId, String position) {
        return getValidAdUnit(placementId) != null;
    }

    public AdUnitInfo getValidAdInfo(String placementId, String position) {
        AdUnit adUnit = getValidAdUnit(placementId);
        return adUnit == null ? null : new AdUnitInfo(adUnit);
    }

    /**
     * Reads the map directly on the caller's thread, so this returns null before init.
     */
    private AdUnit getValidAdUnit(String placementId) {
        BaseLoadStrategy strategy = mStrategyMap.get(placementId);
        return strategy == null ? null : strategy.getValidAdUnit();
    }

    public void show(String placementId, String position, String showId) {
        runWhenStarted(placementId, strategy -> {
            // The ids are stored inside the deferred task, at the time the show actually runs.
            StatsIdStore.get().updatePositionAndShowId(placementId, position, showId);
            // Null means nothing was shown, for example when no unit is ready or the algorithm
            // holds the show back.
            if (strategy.show() == null) {
                LogUtil.i(TAG, "nothing shown: " + placementId);
            }
        });
    }

    public void showNative(String placementId, ViewGroup container, String position, String showId) {
        runWhenStarted(placementId, strategy -> {
            StatsIdStore.get().updatePositionAndShowId(placementId, position, showId);
            strategy.show(container);
        });
    }

    /**
     * The banner keeps the show id of its position; a new container gets a new one.
     */
    public void showBanner(String placementId, ViewGroup container, String position) {
        runWhenStarted(placementId, strategy -> {
            StatsIdStore.get().updatePositionAndShowId(placementId, position,
                    StatsIdStore.get().getShowId(placementId, position));
            strategy.show(container);
        });
    }

    public void setLayoutResId(String placementId, Platform platform, int layoutId) {
        // Not deferred: this writes straight to DataRepository on the caller's thread.
        DataRepository.get().setLayoutResId(placementId, platform, layoutId);
    }

    public void setBannerSize(String placementId, BannerSize bannerSize) {
        DataRepository.get().setBannerSize(placementId, bannerSize);
    }

    public void destroy(String placementId) {
        runWhenStarted(placementId, BaseLoadStrategy::destroy);
    }

    public void pauseAd(String placementId) {
        runWhenStarted(placementId, BaseLoadStrategy::pause);
    }

    public void resumeAd(String placementId) {
        runWhenStarted(placementId, BaseLoadStrategy::resume);
    }

    public void muteAd(boolean isMute) {
        // The global flag is set at once on the caller's thread. The adapters are told later on
        // the main thread, one per supported platform that has a load adapter.
        AdMute.setMuteAd(isMute);
        ThreadUtils.runOnUiThread(() -> {
            for (Platform platform : AdapterRepository.get().getSupportPlatform()) {
                Adapter adapter = AdapterRepository.get().getLoadAdapter(platform);
                if (adapter != null) {
                    adapter.muteAd(isMute);
                }
            }
        });
    }

    /**
     * Asks the server for a newer config once the SDK has started (a newer one is saved, and in
     * the app's first session switched to at once), and for the current prices.
     */
    public void updateAdConfig() {
        // Waits for the SDK-init task. The config fetch and the price fetch then both start, and
        // the price fetch does not wait for the config result.
        AdRelyTaskManager.getInstance().dealTask(MergeManager.TASK_KEY_SDK_INIT, () -> {
            AdConfigManager.get().getRemoteAdConfig(new AdConfigManager.AdConfigResultListener() {
                @Override
                public void onSuccess(AdConfigResult result) {
                    MergeManager.get().updateAdConfig();
                }

                @Override
                public void onFail(Throwable error) {
                    // The server has nothing newer: this is logged only and is not reported as an
                    // error.
                    if (error instanceof RemoteConfigError.ConfigNotUpdateException) {
                        LogUtil.i(TAG, "ad config not updated");
                        return;
                    }
                    Stats.statsConfigUpdateError(error.getClass().getSimpleName(), error.getMessage());
                }
            });
            getRemotePrice();
        });
    }

    /**
     * The A/B tag that every analytics event carries: the config's, and the algorithm control
     * group's when the user is in it.
     */
    public void setABTestTag() {
        String tag = DataRepository.get().getABTestTag();
        if (AlgorithmConfigLoader.isControlAlgorithmTag()) {
            String controlTag = AlgorithmConfigLoader.getControlAlgorithmTag();
            // Example: config tag "a" and control tag "c" give "a,c". An empty config tag gives
            // just "c". Outside the control group, the config tag is used as it stands.
            tag = TextUtils.isEmpty(tag) ? controlTag : tag + "," + controlTag;
        }
        AbCenterAnalyzeUtil.setEventProperty("ad_ab_test_tag", tag);
    }

    /**
     * After a config update: the placements that have loaded load what the new config holds.
     */
    public void loadByUpdateConfig() {
        // A strategy that has never loaded ignores this, because its loader manager is still null.
        for (BaseLoadStrategy strategy : mStrategyMap.values()) {
            strategy.loadByUpdateConfig();
        }
    }

    public void getRemotePrice() {
        // Only failures reach stats here; AdPriceManager handles a successful price update.
        AdPriceManager.get().getRemoteAdPrice(error ->
                Stats.statsPriceUpdateError(error.getClass().getSimpleName(), error.getMessage()));
    }
}
