package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

/**
 * Told once when the SDK (or an adapter) has started, or why it could not.
 */
public interface IInitListener {
    void onSuccess();

    void onError(AdError error);
}
