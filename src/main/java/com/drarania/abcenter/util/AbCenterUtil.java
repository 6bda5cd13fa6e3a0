package com.drarania.abcenter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarania.usertag.util.PackageUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * Shared helpers: Gson, md5, and the user's group id and country, kept in
 * SharedPreferences "abcenter_sp".
 */
public class AbCenterUtil {
    private static final String SP_NAME = "abcenter_sp";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_COUNTRY = "country";
    // Whole JSON numbers stay Long (1 rather than 1.0); others become Double.
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static Gson getGson() {
        return GSON;
    }

    public static String toJsonString(Object obj) {
        try {
            return GSON.toJson(obj);
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * A string as it is, null as null, anything else as its JSON (used to compare results).
     */
    public static String toString(Object obj) {
        if (obj == null || obj instanceof String) {
            return (String) obj;
        }
        return toJsonString(obj);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Lowercase hex md5 (32 characters); "" if md5 is not available.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * The id that every split hashes with: the one the game set, else a random one made once.
     */
    public static String getGroupId(Context context) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return "";
        }
        String groupId = sp.getString(KEY_GROUP_ID, "");
        if (TextUtils.isEmpty(groupId)) {
            groupId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_GROUP_ID, groupId).apply();
        }
        return groupId;
    }

    /**
     * The country the game set, else the device's (SIM, then locale); upper case.
     */
    public static String getCountry(Context context) {
        SharedPreferences sp = getSp(context);
        String country = sp == null ? "" : sp.getString(KEY_COUNTRY, "");
        if (TextUtils.isEmpty(country)) {
            country = context == null ? Locale.getDefault().getCountry() : PackageUtils.getCountry(context);
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /**
     * Empty values are ignored, so either one can be set alone.
     */
    public static void setGroupIdAndCountry(Context context, String groupId, String country) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (!TextUtils.isEmpty(groupId)) {
            editor.putString(KEY_GROUP_ID, groupId);
        }
        if (!TextUtils.isEmpty(country)) {
            editor.putString(KEY_COUNTRY, country);
        }
        editor.apply();
    }

    public static String getVersionName(Context context) {
        String name = context == null ? null : PackageUtils.getAppVersionName(context);
        return name == null ? "" : name;
    }

    /**
     * Null for a null array; each item as optString.
     */
    public static List<String> jsonArrayToStringList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.optString(i));
        }
        return list;
    }

    /**
     * A JSON array of strings; an empty list for empty or bad input.
     */
    public static List<String> getListFromJson(String json) {
        try {
            List<String> list = GSON.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (list != null) {
                return list;
            }
        } catch (Throwable ignored) {
        }
        return new ArrayList<>();
    }

    private static SharedPreferences getSp(Context context) {
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
