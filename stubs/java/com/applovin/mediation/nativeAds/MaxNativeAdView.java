package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

/**
 * Stand-in for MAX's native ad view: the binder's layout, whose asset views a render fills.
 */
public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder mBinder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        mBinder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    public TextView getTitleTextView() {
        return findViewById(mBinder.titleTextViewId);
    }

    public TextView getBodyTextView() {
        return findViewById(mBinder.bodyTextViewId);
    }

    public TextView getAdvertiserTextView() {
        return findViewById(mBinder.advertiserTextViewId);
    }

    public Button getCallToActionButton() {
        return findViewById(mBinder.callToActionButtonId);
    }

    /**
     * The stand-in's ad has no creative: its network and unit stand in for the text assets.
     */
    void bind(MaxAd ad) {
        setText(getTitleTextView(), ad.getNetworkName());
        setText(getBodyTextView(), ad.getAdUnitId());
        setText(getAdvertiserTextView(), "Ad");
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
