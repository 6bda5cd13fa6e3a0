/*
 * Formats epoch milliseconds in the device's time zone, with a new formatter on each call;
 * Locale.US keeps the digits ASCII.
 */
package com.minovex.adsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Local time, e.g. "2024-05-01 13:45:10".
     */
    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }
}
