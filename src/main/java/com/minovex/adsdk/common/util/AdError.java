/*
 * Error values made of a code, a message and a Bundle of extras. The public constants are shared,
 * and the two create methods return new instances that keep the code.
 */
package com.minovex.adsdk.common.util;

import android.os.Bundle;

/**
 * The SDK's errors. The shared instances are compared by identity; createExtra... gives a copy
 * with the same code and more detail.
 */
public class AdError {
    public static final AdError NoFill = new AdError(1001, "no fill");
    public static final AdError LoadFail = new AdError(1002, "load fail");
    public static final AdError Timeout = new AdError(1003, "ad expired");
    public static final AdError AppInBackground = new AdError(1004, "app in background");
    public static final AdError AdShowFail = new AdError(2001, "show fail");
    public static final AdError AdsdkInitFail = new AdError(3001, "adsdk init fail");
    public static final AdError AdapterInitFail = new AdError(3002, "adapter init fail");

    private final int code;
    private final String errorMessage;
    private final Bundle extraBundle;

    private AdError(int code, String errorMessage) {
        // Each constant gets its own empty Bundle, so getExtraBundleValue returns null for any key
        // on it.
        this(code, errorMessage, new Bundle());
    }

    private AdError(int code, String errorMessage, Bundle extraBundle) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.extraBundle = extraBundle;
    }

    public AdError createExtraMsgError(String extraMsg) {
        // NoFill.createExtraMsgError("x") gives code 1001, the message "no fill: x" and NoFill's
        // own Bundle object.
        return new AdError(code, errorMessage + ": " + extraMsg, extraBundle);
    }

    /**
     * With the network's own error, e.g. network_error_code and network_error_msg.
     */
    public AdError createExtraBundleError(Bundle extra) {
        // The passed Bundle is held as it is, in place of this error's extras.
        return new AdError(code, errorMessage, extra);
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getExtraBundleValue(String key) {
        Object value = extraBundle.get(key);
        // A stored int 5 comes back as "5"; an absent key gives null.
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String toString() {
        // NoFill prints as "1001 no fill".
        return code + " " + errorMessage;
    }
}
