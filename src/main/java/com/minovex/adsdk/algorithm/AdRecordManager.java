/*
 * Holds ad events as a JSON array in memory and writes the whole array to the preferences key
 * "records" after each add or click mark. Events are appended as they happen, so the array runs
 * from oldest to newest: addShown scans from the front for the earliest fill, and updateClickInfo
 * scans from the back for the latest show. Until init has run, save writes nothing, and init then
 * replaces the in-memory array with the stored one.
 */
package com.minovex.adsdk.algorithm;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.config.remote.AlgorithmConfigLoader.AlgorithmConfigType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's recent ad fills, shows and clicks, which the algorithm server is sent. Kept for a day
 * in the SharedPreferences file "adsdk_record".
 */
public class AdRecordManager {
    /**
     * One day in milliseconds, 86,400,000; the long factor makes the product a long.
     */
    private static final long EXPIRE_MILLIS = 24 * 3600 * 1000L;
    /**
     * The most shows that getLatestEvents returns.
     */
    private static final int LATEST_EVENTS = 20;
    private SharedPreferences mSp;
    private JSONArray mRecords = new JSONArray();

    public static AdRecordManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AdRecordManager singleton = new AdRecordManager();
    }

    private AdRecordManager() {
    }

    public synchronized void init(Context context) {
        mSp = context.getSharedPreferences("adsdk_record", Context.MODE_PRIVATE);
        try {
            mRecords = new JSONArray(mSp.getString("records", "[]"));
        } catch (Throwable e) {
            // Stored text that is not a JSON array starts the list empty.
            mRecords = new JSONArray();
        }
    }

    public synchronized void cleanExpiredData() {
        JSONArray kept = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < mRecords.length(); i++) {
            JSONObject record = mRecords.optJSONObject(i);
            // A record without "ts" reads as 0 and so is dropped, as are entries that are not
            // objects.
            if (record != null && now - record.optLong("ts") < EXPIRE_MILLIS) {
                kept.put(record);
            }
        }
        mRecords = kept;
        save();
    }

    public synchronized void addFilled(AdUnit adUnit) {
        add(adUnit, "fill");
    }

    /**
     * A show also marks the unit's earliest fill not yet shown as shown.
     */
    public synchronized void addShown(AdUnit adUnit) {
        for (int i = 0; i < mRecords.length(); i++) {
            JSONObject record = mRecords.optJSONObject(i);
            if (isOf(record, adUnit, "fill") && !record.optBoolean("shown")) {
                put(record, "shown", true);
                // Only one fill is marked per show: after fills A and B of the same unit, the
                // first show marks A and the next marks B.
                break;
            }
        }
        // The save inside add also persists the shown mark set above.
        add(adUnit, "show");
    }

    /**
     * Marks the unit's latest show as clicked.
     */
    public synchronized void updateClickInfo(AdUnit adUnit) {
        // When the unit has no show yet, nothing is marked or saved.
        for (int i = mRecords.length() - 1; i >= 0; i--) {
            JSONObject record = mRecords.optJSONObject(i);
            if (isOf(record, adUnit, "show")) {
                put(record, "click", true);
                save();
                return;
            }
        }
    }

    public synchronized JSONArray getFilledNotShow(AlgorithmConfigType type) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < mRecords.length(); i++) {
            JSONObject record = mRecords.optJSONObject(i);
            // A fill never marked has no "shown" key, which optBoolean reads as false.
            if ("fill".equals(record.optString("event")) && !record.optBoolean("shown") && isType(record, type)) {
                result.put(record);
            }
        }
        return result;
    }

    /**
     * The latest shows of the type, oldest first.
     */
    public synchronized JSONArray getLatestEvents(AlgorithmConfigType type) {
        JSONArray shows = new JSONArray();
        for (int i = 0; i < mRecords.length(); i++) {
            JSONObject record = mRecords.optJSONObject(i);
            if ("show".equals(record.optString("event")) && isType(record, type)) {
                shows.put(record);
            }
        }
        JSONArray result = new JSONArray();
        // With 25 matching shows the loop starts at 5 and copies indexes 5 to 24; with fewer than
        // 20 it starts at 0.
        for (int i = Math.max(0, shows.length() - LATEST_EVENTS); i < shows.length(); i++) {
            result.put(shows.opt(i));
        }
        return result;
    }

    private void add(AdUnit adUnit, String event) {
        JSONObject record = new JSONObject();
        put(record, "event", event);
        put(record, "adUnitId", adUnit.getAdUnitId());
        put(record, "placement", adUnit.getPlacementId());
        // Stored as the type's config name, which isType parses back with AdType.fromStr.
        put(record, "adType", adUnit.getPlacementAdType().getName());
        put(record, "network", adUnit.getSecondaryNetwork());
        put(record, "ecpm", adUnit.getEcpm());
        put(record, "ts", System.currentTimeMillis());
        mRecords.put(record);
        save();
    }

    private static boolean isOf(JSONObject record, AdUnit adUnit, String event) {
        return record != null && event.equals(record.optString("event"))
                && adUnit.getAdUnitId().equals(record.optString("adUnitId"));
    }

    private static boolean isType(JSONObject record, AlgorithmConfigType type) {
        // CONFIG_TYPE_ALL matches every record without looking at its type.
        return type == AlgorithmConfigType.CONFIG_TYPE_ALL
                || AlgorithmConfigType.getRequestAdType(AdType.fromStr(record.optString("adType"))) == type;
    }

    private static void put(JSONObject record, String key, Object value) {
        try {
            // A value that JSONObject rejects leaves the key out instead of failing the whole add.
            record.put(key, value);
        } catch (Throwable ignored) {
        }
    }

    private void save() {
        // apply writes in the background, and the whole array is written each time.
        if (mSp != null) {
            mSp.edit().putString("records", mRecords.toString()).apply();
        }
    }
}
