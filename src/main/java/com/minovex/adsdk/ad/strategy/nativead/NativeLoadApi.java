/*
 * Renders a native ad into a caller's container once per show call, with no refresh timer. show
 * stores the container weakly, takes a valid unit, renders through the subclass's innerShow with
 * that platform's adapter, and schedules a reload two seconds later. When the activity owning the
 * container is destroyed, the container is emptied and forgotten. Load errors trigger an immediate
 * reload.
 */
package com.minovex.adsdk.ad.strategy.nativead;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.repository.AdapterRepository;

import java.lang.ref.WeakReference;

public abstract class NativeLoadApi extends BaseLoadStrategy {

    private static final String TAG = "ADSDK_NativeLoadApi";

    /**
     * Held weakly so the container and its activity can be collected; getParent then returns null.
     */
    private WeakReference<ViewGroup> mWeakRefParent;


    public NativeLoadApi(String placementId) {
        super(placementId);
    }


    /**
     * Protected so subclasses can reach the current container.
     */
    protected ViewGroup getParent() {
        if (mWeakRefParent != null && mWeakRefParent.get() != null) {
            return mWeakRefParent.get();
        }
        return null;
    }


    @Nullable
    @Override
    public AdUnit show(ViewGroup parent) {
        // The container is recorded before the fill check, so a call with no ad still registers it
        // and destroy will later clear it.
        if (parent != getParent()) {
            mWeakRefParent = new WeakReference<>(parent);
        }
        AdUnit showAdUnit = null;
        AdUnit adUnit = getValidShowAdUnit();

        if (adUnit == null) {
            return null;
        }

        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        try {
            showAdUnit = innerShow(getParent(), adapter, adUnit);
        } catch (Throwable e) {
            e.printStackTrace();
            // Rendering failures become show errors instead of propagating to the caller.
            onShowError(adUnit.getAdUnitId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
        }

        // The reload runs 2 s after every attempt with a valid unit, whether or not rendering
        // succeeded.
        ThreadUtils.runOnUiThreadDelay(() -> {
            reLoad(adUnit.getAdUnitId(), ReloadOpportunity.NATIVE_SHOW);
        }, 2000);

        return showAdUnit;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);

        if (isNativeActivity(activity)) {
            destroy();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (getParent() != null) {
            getParent().removeAllViews();
            mWeakRefParent = null;
        }
    }

    private boolean isNativeActivity(Activity activity) {
        return activity == getActivityFromView();
    }

    /**
     * Resolves the activity from the container's context, unwrapping one ContextWrapper level; a
     * failing cast yields null.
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
        } catch (Exception e) {
            e.printStackTrace();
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
     * Subclasses render adUnit into parent and return the unit shown.
     */
    protected abstract AdUnit innerShow(@NonNull ViewGroup parent, @NonNull Adapter adapter, @NonNull AdUnit adUnit);
}
