/*
 * Holds one shared Gson instance used for all JSON conversion, and offers a lenient parser for
 * lists of strings.
 */
package com.drarania.usertag.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtils {
    private static Gson sGson;

    static {
        sGson = new Gson();
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    /**
     * Empty input, malformed JSON and an empty JSON array all give null, so a non-null result
     * always has at least one element. Any Throwable from parsing is swallowed.
     */
    public static List<String> fromJson(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> list = sGson.fromJson(value, type);
            if (list != null && !list.isEmpty()) {
                return list;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static Gson getGson() {
        return sGson;
    }
}
