/*
 * Keeps keep-hitting marks in one SharedPreferences file for each source, with each entry mapping
 * a group tag to the JSON of this class. mark reads every entry through getAll, adds keys to the
 * group's entry (or starts one) and writes that one entry back. getAll and
 * getDyeingKeepHittingKeyList rebuild objects from the stored JSON on every call, and no cache is
 * kept. mark is synchronized, so two marks cannot both read the old entry and then write over each
 * other's keys.
 */
package com.drarania.abcenter.model.v5;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keep-hitting marks, one SharedPreferences file per source: group tag to the parameter keys used
 * from it and when it was first marked.
 */
public class AbKeepHittingData {
    /**
     * A LinkedHashSet keeps keys in the order they were first added and drops repeats, so marking
     * "a" twice stores it once.
     */
    private Set<String> keys = new LinkedHashSet<>();
    /**
     * Milliseconds from System.currentTimeMillis, taken when the group was first marked.
     */
    private long time;

    public Set<String> getKeys() {
        return keys;
    }

    public long getTime() {
        return time;
    }

    /**
     * Adds keys to the group's mark; the first mark's time stays.
     */
    public static synchronized void mark(Context context, AbCenterHelper.From from, String groupTag, Collection<String> keys) {
        SharedPreferences sp = getSp(context, from);
        if (sp == null || groupTag == null || groupTag.isEmpty()) {
            return;
        }
        // The entry is looked up through getAll, so a stored entry that does not parse counts as
        // absent and is replaced by a fresh mark with a new time.
        AbKeepHittingData data = getAll(context, from).get(groupTag);
        if (data == null) {
            data = new AbKeepHittingData();
            // The time is set only for a new entry, so later marks keep the first time.
            data.time = System.currentTimeMillis();
        }
        // A null or empty key collection still writes the entry, which records the group and its
        // time with no keys.
        if (keys != null) {
            for (String key : keys) {
                if (key != null && !key.isEmpty()) {
                    data.keys.add(key);
                }
            }
        }
        // apply updates the in-memory preferences at once and writes the file later, so a getAll
        // right after this already sees the new keys.
        sp.edit().putString(groupTag, AbCenterUtil.toJsonString(data)).apply();
    }

    public static void remove(Context context, AbCenterHelper.From from, String groupTag) {
        SharedPreferences sp = getSp(context, from);
        if (sp != null) {
            sp.edit().remove(groupTag).apply();
        }
    }

    /**
     * Every mark by group tag; unreadable entries are left out.
     */
    public static Map<String, AbKeepHittingData> getAll(Context context, AbCenterHelper.From from) {
        Map<String, AbKeepHittingData> map = new HashMap<>();
        SharedPreferences sp = getSp(context, from);
        if (sp == null) {
            return map;
        }
        // Values are parsed as text, so a value stored in this file as a non-string becomes text
        // that does not parse and is skipped.
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            try {
                AbKeepHittingData data = AbCenterUtil.getGson().fromJson(String.valueOf(entry.getValue()), AbKeepHittingData.class);
                if (data != null) {
                    // JSON that sets keys to null would leave the field null; an empty set keeps
                    // getKeys and the key union free of null checks.
                    data.keys = data.keys == null ? new LinkedHashSet<>() : data.keys;
                    map.put(entry.getKey(), data);
                }
            } catch (Throwable ignored) {
            }
        }
        return map;
    }

    /**
     * Every parameter key of every mark: strategies do not set these keys.
     */
    public static List<String> getDyeingKeepHittingKeyList(Context context, AbCenterHelper.From from) {
        // Keys are merged across groups without repeats. Groups come in HashMap order, so with a =
        // {x, y} and b = {y, z} the list is x, y, z or y, z, x.
        Set<String> keys = new LinkedHashSet<>();
        for (AbKeepHittingData data : getAll(context, from).values()) {
            keys.addAll(data.keys);
        }
        return new ArrayList<>(keys);
    }

    private static SharedPreferences getSp(Context context, AbCenterHelper.From from) {
        // Each From constant gets its own file, named from its lower-cased name, so marks of one
        // source never mix with another's.
        return context == null || from == null ? null
                : context.getSharedPreferences("abcenter_keep_hit_" + from.name().toLowerCase(), Context.MODE_PRIVATE);
    }
}
