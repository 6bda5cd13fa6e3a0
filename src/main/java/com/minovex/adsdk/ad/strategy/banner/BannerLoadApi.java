/*
 * Shows banner ads in a container that the caller passes in, and swaps in a fresh ad on a timer.
 * show() stores the container in a weak reference and starts a new show id when the container
 * changes. It then asks the private innerShow to pick a valid unit, render it through the subclass
 * hook and queue a reload. A UI-thread runnable repeats that show and reschedules itself at a
 * per-network interval. Lifecycle callbacks pause, resume or destroy the banner only for the
 * activity that owns the container, and each pause reports how long the banner was shown.
 */
package com.minovex.adsdk.ad.strategy.banner;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.repository.AdapterRepository;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class BannerLoadApi extends BaseLoadStrategy {
    private static final String TAG = "ADSDK_BannerLoadApi";
    /**
     * Set from elapsedRealtime on each new show or resume; pauseBanner subtracts it to report the
     * shown duration.
     */
    private long mBannerShowTimestamp;
    /**
     * Makes pauseBanner run at most once per pause; innerShow and resumeBanner clear it.
     */
    private boolean isBannerPause;
    /**
     * Last computed interval, reused by resumeBanner; it starts at 0, so a resume before any
     * successful show schedules the refresh with no delay.
     */
    private int refreshSeconds = 0;
    /**
     * Weak so this strategy does not keep the container, and through it the activity, alive;
     * getParent turns a cleared reference into null.
     */
    private WeakReference<ViewGroup> mWeakRefParent;

    public BannerLoadApi(String placementId) {
        super(placementId);
    }


    @Override
    public AdUnit show(ViewGroup container) {
        /**
         * 这种情况说明这是重复调用，当前展示的是native banner, 只需要显示和等待刷新
         */
        if (container == getParent() && container.getChildAt(0) != null) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "there is native banner view, just visible and wait refresh");
            }
            container.setVisibility(View.VISIBLE);
            return null;
        } else {
            // Reached for a new container or for the same container while it is empty.
            mBannerShowTimestamp = SystemClock.elapsedRealtime();
        }
        //新的container,这里无论有没有show成功,都要重新生成下showId
        if (getParent() != container) {
            mWeakRefParent = new WeakReference<>(container);
            // Keeps the stored position but replaces the show id with a random UUID.
            StatsIdStore.get().updatePositionAndShowId(getPlacementId(), StatsIdStore.get().getPosition(getPlacementId()), UUID.randomUUID().toString());
            Stats.statsAdShowTiming(getPlacementId());
        }
        AdUnit adUnit = innerShow();
        // With no ad available no timer starts; onLoadSuccess later retries the show if the
        // container is still empty.
        if (adUnit != null) {
            refreshSeconds = getRefreshSeconds(adUnit);
            startAutoRefresh(refreshSeconds);
        }
        return adUnit;
    }

    /**
     * Picks the paying network, maps a mediation unit's secondary network to its lowercase name,
     * and then uses that network's override if it is positive, else the placement default; e.g. an
     * override of 0 falls back to the default, and a null unit (a refresh with no fill) uses the
     * default.
     */
    private int getRefreshSeconds(AdUnit adUnit) {
        if (adUnit == null) {
            return getPlacementAdUnit().getBannerRefreshSeconds();
        }
        String payment = adUnit.getPaymentNetwork();
        if (adUnit.isMediation() && adUnit.getSecondaryNetwork() != null) {
            // A missing mapping yields null, which the empty check below sends to the default
            // interval.
            payment = DataRepository.get().getNetworkMapping().get(adUnit.getSecondaryNetwork().toLowerCase());
        }
        if (TextUtils.isEmpty(payment)) {
            return getPlacementAdUnit().getBannerRefreshSeconds();
        }
        int refreshSeconds = getPlacementAdUnit().getOverrideRefreshSeconds(payment);
        if (refreshSeconds <= 0) {
            refreshSeconds = getPlacementAdUnit().getBannerRefreshSeconds();
        }
        return refreshSeconds;
    }

    public void startAutoRefresh(int seconds) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "startAutoRefresh " + getPlacementId());
        }
        // A timer already pending is replaced, so a resume without a pause keeps one refresh cycle.
        ThreadUtils.removeUiThreadCallbacks(mAutoRefreshRunnable);
        // Widening to long before multiplying keeps large values from overflowing int; e.g. 30
        // seconds becomes 30000 ms.
        ThreadUtils.runOnUiThreadDelay(mAutoRefreshRunnable, ((long) seconds) * 1000);
    }

    public void stopAutoRefresh() {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "stopAutoRefresh " + getPlacementId());
        }
        ThreadUtils.removeUiThreadCallbacks(mAutoRefreshRunnable);
    }

    @Override
    public void onLoadSuccess(String adUnitId, String requestId, Bundle bundle) {
        super.onLoadSuccess(adUnitId, requestId, bundle);
        // Auto-shows only when a container is registered but empty, which is the case after an
        // earlier show found no ad.
        if (getParent() != null && getParent().getChildAt(0) == null) {
            show(getParent());
        }
    }

    /**
     * Subclasses render the unit into the container and return it, or null; the container can be
     * null if the weak reference was cleared, and any throwable is reported as a show error by the
     * caller.
     */
    protected abstract AdUnit innerShow(ViewGroup container, Adapter adapter, AdUnit adUnit);

    private AdUnit innerShow() {
        AdUnit adUnit = getValidShowAdUnit();
        AdUnit shownUnit = null;
        if (adUnit == null) {
            return null;
        }
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        try {
            // Cleared before rendering so the next pause reports duration again.
            isBannerPause = false;
            shownUnit = innerShow(getParent(), adapter, adUnit);
        } catch (Throwable e) {
            e.printStackTrace();
            onShowError(adUnit.getAdUnitId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
        }

        // Queued after every attempt that had a valid unit, even one whose rendering threw, so the
        // cache is refilled.
        ThreadUtils.runOnUiThread(() -> reLoad(adUnit.getAdUnitId(), ReloadOpportunity.BANNER_SHOW));
        return shownUnit;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        resetBannerRefreshStatus(activity, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        resetBannerRefreshStatus(activity, true);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // Tears down only when the destroyed activity owns the container.
        if (isBannerActivity(activity)) {
            destroy();
        }
    }

    private void resetBannerRefreshStatus(Activity activity, boolean resume) {
        // Lifecycle events from other activities are ignored.
        if (!isBannerActivity(activity)) {
            return;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "resetBannerRefreshStatus : " + (resume ? "startAutoRefresh" : "stopAutoRefresh"));
        }
        if (resume) {
            resumeBanner();
        } else {
            pauseBanner();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (getParent() != null) {
            pauseBanner();
            // Dropping the reference makes the next show treat any container as new and issue a
            // new show id.
            getParent().removeAllViews();
            mWeakRefParent = null;
        }
    }

    @Override
    public void resume() {
        resumeBanner();
    }

    @Override
    public void pause() {
        pauseBanner();
    }

    /**
     * 重新开始自动刷新状态
     */
    private void resumeBanner() {
        isBannerPause = false;
        // Resetting the timestamp makes the next pause measure only the time since this resume.
        mBannerShowTimestamp = SystemClock.elapsedRealtime();
        startAutoRefresh(refreshSeconds);
    }

    /**
     * 暂停banner的自动刷新状态，该状态缓存
     */
    private void pauseBanner() {
        // A repeated pause returns here, so the timer stop and the duration stat happen once.
        if (isBannerPause) {
            return;
        }
        isBannerPause = true;
        stopAutoRefresh();
        // E.g. a show at 10000 ms and a pause at 25000 ms report 15000.
        Stats.statsBannerDuration(getPlacementId(), Math.abs(SystemClock.elapsedRealtime() - mBannerShowTimestamp));
    }

    private boolean isBannerActivity(Activity activity) {
        return activity == getActivityFromView();
    }

    /**
     * Looks at the view context itself and then one ContextWrapper level down; a context that is
     * neither throws on the cast, which is caught, and null is returned.
     */
    private Activity getActivityFromView() {
        Activity activity = null;
        View view = getParent();
        if (view == null) {
            return null;
        }
        try {
            if (view.getContext() instanceof Activity) {
                activity = (Activity) view.getContext();
            } else if (((ContextWrapper) view.getContext()).getBaseContext() instanceof Activity) {
                activity = (Activity) ((ContextWrapper) view.getContext()).getBaseContext();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * Reschedules whether or not an ad was shown; on no fill the default interval is used, so
     * retries keep going until stopAutoRefresh.
     */
    private final Runnable mAutoRefreshRunnable = () -> {
        AdUnit adUnit = innerShow();
        if (LogUtil.isShowLog()) {
            String log = "auto refresh fail, ad no fill";
            if (adUnit != null) {
                log = "auto refresh to show new native banner:" + adUnit.getAdUnitId();
            }
            LogUtil.i(TAG, log);
        }
        refreshSeconds = getRefreshSeconds(adUnit);
        startAutoRefresh(refreshSeconds);
    };

    /**
     * Null when no container was set, after destroy, or after the container has been collected.
     */
    private ViewGroup getParent() {
        if (mWeakRefParent != null && mWeakRefParent.get() != null) {
            return mWeakRefParent.get();
        }

        return null;
    }

    @Override
    public void onLoadError(String adUnitId, String requestId, AdError error) {
        super.onLoadError(adUnitId, requestId, error);
        reLoad(adUnitId, ReloadOpportunity.LOAD_ERROR);

    }
}
