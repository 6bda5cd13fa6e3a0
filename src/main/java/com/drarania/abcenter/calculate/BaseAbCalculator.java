/*
 * Holds the context, source and dyeing flag a version-specific calculator is created with and
 * exposes them read-only; subclasses supply the v6 calculation and the keep-hitting mark.
 */
package com.drarania.abcenter.calculate;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;

/**
 * A calculator for one config version, made for one source.
 */
public abstract class BaseAbCalculator {
    private final Context mContext;
    private final AbCenterHelper.From mFrom;
    private final boolean isDyeing;

    public BaseAbCalculator(Context context, AbCenterHelper.From from, boolean isDyeing) {
        mContext = context;
        mFrom = from;
        this.isDyeing = isDyeing;
    }

    public Context getContext() {
        return mContext;
    }

    public AbCenterHelper.From getFrom() {
        return mFrom;
    }

    public boolean isDyeing() {
        return isDyeing;
    }

    public abstract AbResult calculateAbResult(AbConfigV6 abConfig, AbUserTagData abUserTagData);

    /**
     * Arguments go group tag first, then the parameter key that was used.
     */
    public abstract void markKeepHittingDyeing(String groupTag, String keepHitKey);
}
