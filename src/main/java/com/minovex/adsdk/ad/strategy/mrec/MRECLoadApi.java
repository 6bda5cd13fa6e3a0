/*
 * Shows a medium-rectangle ad in a caller's container and re-renders it on a UI-thread timer until
 * the activity that owns the container pauses or is destroyed. show stores the container weakly,
 * renders through the private innerShow wrapper (which calls the subclass's innerShow), and arms
 * the refresh timer. The timer runnable renders again and re-arms itself. Lifecycle callbacks act
 * only for the activity that owns the container, and pausing reports how long the banner was
 * visible, measured from mBannerShowTimestamp. A successful load fills a registered but empty
 * container automatically.
 */
package com.minovex.adsdk.ad.strategy.mrec;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.repository.AdapterRepository;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class MRECLoadApi extends BaseLoadStrategy {

    private static final String TAG = "ADSDK_MRECLoadApi";

    /**
     * Held weakly so this strategy does not keep the container or its activity alive; getParent
     * returns null once it is collected.
     */
    private WeakReference<ViewGroup> mWeakRefParent;

    /**
     * elapsedRealtime at the last show or resume; pauseBanner subtracts it from the current time
     * to get the visible duration.
     */
    private long mBannerShowTimestamp;

    /**
     * Makes pauseBanner report a duration only once per pause; a render attempt or a resume clears
     * it.
     */
    private boolean isBannerPause;


    public MRECLoadApi(String placementId) {
        super(placementId);
    }

    @Nullable
    @Override
    public AdUnit show(ViewGroup parent) {
        // If the same container already holds a child, it is only made visible and nothing is
        // rendered, because the pending refresh timer will swap the content; the null return here
        // does not mean no fill.
        if (parent == getParent() && parent.getChildAt(0) != null){
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "there is native banner view, just visible and wait refresh");
            }
            parent.setVisibility(View.VISIBLE);
            return null;
        }
        mBannerShowTimestamp = SystemClock.elapsedRealtime();
        // set parent
        if (getParent() != parent){
            // A new container gets a fresh random show id, keeps the stored position and records a
            // show-timing stat; showing again into the same empty container skips all three.
            mWeakRefParent = new WeakReference<>(parent);
            StatsIdStore.get().updatePositionAndShowId(getPlacementId(),
                    StatsIdStore.get().getPosition(getPlacementId()),
                    UUID.randomUUID().toString());
            Stats.statsAdShowTiming(getPlacementId());
        }
        AdUnit adUnit = innerShow();
        // The timer is armed only when something was rendered; after a null result, onLoadSuccess
        // can call show again once an ad loads.
        if (adUnit != null){
            startAutoRefresh();
        }

        return adUnit;
    }

    /**
     * Re-arms even when nothing was rendered, so the cycle outlives a no-fill; only
     * stopAutoRefresh, through pause or destroy, ends it.
     */
    private final Runnable mAutoRefreshRunnable = () -> {
        AdUnit adUnit = innerShow();
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, adUnit != null ? "auto refresh to show new native banner:" + adUnit.getAdUnitId():
                    "auto refresh fail, ad no fill");
        }
        startAutoRefresh();
    };

    public void startAutoRefresh() {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "startAutoRefresh " + getPlacementId());
        }
        // A timer already pending is replaced, so a resume without a pause keeps one refresh cycle.
        ThreadUtils.removeUiThreadCallbacks(mAutoRefreshRunnable);
        // The delay comes from the placement's refresh seconds, e.g. 30 gives 30000 ms; the long
        // literal makes the product a long.
        ThreadUtils.runOnUiThreadDelay(mAutoRefreshRunnable, getPlacementAdUnit().getBannerRefreshSeconds() * 1000L);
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
        // Covers a container registered while no ad was ready: the first successful load renders
        // into it.
        if (getParent() != null && getParent().getChildAt(0) == null) {
            show(getParent());
        }
    }

    private AdUnit innerShow() {
        AdUnit adUnit = getValidShowAdUnit();

        if (adUnit == null) {
            return null;
        }
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        AdUnit showAdUnit = null;
        try {
            // Cleared before rendering so that the next pauseBanner reports a duration again.
            isBannerPause = false;
            showAdUnit = innerShow(getParent(), adapter, adUnit);
        } catch (Throwable e) {
            e.printStackTrace();
            onShowError(adUnit.getAdUnitId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
        }
        // A reload is scheduled 2 s after every attempt that found a valid unit, even if rendering
        // threw, so the next refresh has an ad ready.
        ThreadUtils.runOnUiThreadDelay(() -> {
            reLoad(adUnit.getAdUnitId(), ReloadOpportunity.BANNER_SHOW);
        }, 2000);

        return showAdUnit;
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

        if (isBannerActivity(activity)) {
            destroy();
        }
    }

    /**
     * Activities other than the one hosting the container are ignored.
     */
    private void resetBannerRefreshStatus(Activity activity, boolean isResume) {
        if (!isBannerActivity(activity)) {
            return;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "resetBannerRefreshStatus : " + (isResume ? "startAutoRefresh" : "stopAutoRefresh"));
        }

        if (isResume) {
            resumeBanner();
        } else {
            pauseBanner();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Refresh is stopped and the duration reported before the container is emptied and
        // forgotten.
        if (getParent() != null) {
            pauseBanner();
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


    private void resumeBanner() {
        isBannerPause = false;
        mBannerShowTimestamp = SystemClock.elapsedRealtime();
        startAutoRefresh();
    }

    private void pauseBanner() {
        if (isBannerPause) {
            return;
        }
        isBannerPause = true;
        stopAutoRefresh();
        // Milliseconds since the last show or resume; Math.abs keeps the reported value
        // non-negative.
        Stats.statsBannerDuration(getPlacementId(), Math.abs(SystemClock.elapsedRealtime() - mBannerShowTimestamp));
    }


    private boolean isBannerActivity(Activity activity) {
        return activity == getActivityFromView();
    }

    /**
     * Uses the container's context, unwrapping one ContextWrapper level; returns null when there
     * is no container, the context is no activity, or the cast throws.
     */
    private Activity getActivityFromView() {
        try {
            View view = getParent();
            if (view == null) {
                return null;
            }
            Activity activity = null;
            if (view.getContext() instanceof Activity) {
                activity = (Activity) view.getContext();
            } else {
                ContextWrapper contextWrapper = (ContextWrapper) view.getContext();
                if (contextWrapper.getBaseContext() instanceof Activity) {
                    activity = (Activity) contextWrapper.getBaseContext();
                }
            }
            return activity;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private ViewGroup getParent() {
        if (mWeakRefParent != null && mWeakRefParent.get() != null) {
            return mWeakRefParent.get();
        }
        return null;
    }

    @Override
    public void onLoadError(String adUnitId, String requestId, AdError error) {
        super.onLoadError(adUnitId, requestId, error);
        // Each load failure triggers an immediate reload tagged LOAD_ERROR.
        reLoad(adUnitId, ReloadOpportunity.LOAD_ERROR);
    }

    /**
     * Subclasses render adUnit into parent with adapter and return the unit shown; the caller
     * reports any throwable as a show error.
     */
    protected abstract AdUnit innerShow(
            @NonNull ViewGroup parent, @NonNull Adapter adapter, @NonNull AdUnit adUnit);

}
