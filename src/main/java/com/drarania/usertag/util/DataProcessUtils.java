/*
 * Null-tolerant string and map checks used by the tag processors, mostly thin wrappers over
 * Android's TextUtils.
 */
package com.drarania.usertag.util;

import android.text.TextUtils;

import java.util.Map;

public class DataProcessUtils {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * True when both are null, or both hold the same text.
     */
    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * False when either string is null.
     */
    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    /**
     * A null map counts as empty.
     */
    public static boolean isMapNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
