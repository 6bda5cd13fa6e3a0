/*
 * Thin wrappers around the analytics library that catch any Throwable and only log it through
 * AbCenterLogUtil, so a failing analytics call never breaks the caller. Those logs appear only
 * once logging is switched on. getEventLog builds text for logs and sends nothing.
 */
package com.drarania.abcenter.util;

import android.os.Bundle;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.event.Event;

/**
 * The one door to the analytics library for the A/B and ad SDKs. Failures are logged, never thrown.
 */
public class AbCenterAnalyzeUtil {

    public static void setUserProperty(String key, String value) {
        try {
            AnalyzeManager.setUserProperty(key, value);
        } catch (Throwable t) {
            AbCenterLogUtil.log("setUserProperty failed: " + t);
        }
    }

    public static void setEventProperty(String key, String value) {
        try {
            AnalyzeManager.setEventProperty(key, value);
        } catch (Throwable t) {
            AbCenterLogUtil.log("setEventProperty failed: " + t);
        }
    }

    public static void sendEvent(String event, Bundle bundle) {
        try {
            // The builder chain builds and sends the event in one step, and a null bundle is
            // passed on as it is.
            new Event.Builder(event).setBundle(bundle).build().send();
        } catch (Throwable t) {
            AbCenterLogUtil.log("sendEvent failed: " + t);
        }
    }

    /**
     * For logs: "name {key=value, ...}" with the keys sorted.
     */
    public static String getEventLog(String event, Bundle bundle) {
        // String.valueOf turns a null event into "null" rather than failing.
        StringBuilder sb = new StringBuilder(String.valueOf(event)).append(" {");
        if (bundle != null) {
            String sep = "";
            // Sorting the keys makes equal bundles log the same text whatever their insertion
            // order; keys b=2, a=1 give "ev {a=1, b=2}".
            for (String key : new java.util.TreeSet<>(bundle.keySet())) {
                sb.append(sep).append(key).append('=').append(bundle.get(key));
                sep = ", ";
            }
        }
        return sb.append('}').toString();
    }
}
