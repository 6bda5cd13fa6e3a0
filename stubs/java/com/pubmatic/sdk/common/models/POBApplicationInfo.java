package com.pubmatic.sdk.common.models;

import java.net.URL;

/**
 * Stand-in for OpenWrap's app info: the app's store URL.
 */
public class POBApplicationInfo {
    private URL mStoreURL;

    public void setStoreURL(URL storeURL) {
        mStoreURL = storeURL;
    }
}
