/*
 * Names the SharedPreferences files that the user-tag processors keep their data in, and wraps one
 * file in SharedProxy so that reads use fixed defaults. Each getSharedProxy call opens the named
 * file in private mode. Every write, remove and clear goes through apply, so the in-memory
 * preferences change at once and the disk write happens later.
 */
package com.drarania.usertag.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences files of the user tags.
 */
public class SpManager {
    /**
     * Each name is its own preferences file, so clearing one file, as the attribution and
     * flow-domain processors do, leaves the other files alone.
     */
    public static final String SP_DEVICE = "usertag_device";
    public static final String SP_AF = "usertag_af";
    public static final String SP_AD_VALUE = "usertag_ad_value";
    public static final String SP_LOCAL_TAG = "usertag_local_tag";
    public static final String SP_SERVER_TAG = "usertag_server_tag";
    public static final String SP_MO_FLOW_DOMAIN = "usertag_mo_flow_domain";
    public static final String SP_PM_FLOW_DOMAIN = "usertag_pm_flow_domain";
    public static final String SP_DEBUG = "usertag_debug";

    public static SharedProxy getSharedProxy(Context context, String name) {
        return new SharedProxy(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static class SharedProxy {
        private final SharedPreferences sp;

        SharedProxy(SharedPreferences sp) {
            this.sp = sp;
        }

        public Map<String, ?> getAll() {
            return sp.getAll();
        }

        public void clear() {
            sp.edit().clear().apply();
        }

        /**
         * A missing key reads as the empty string, never null, so callers test isEmpty instead.
         */
        public String getString(String key) {
            return sp.getString(key, "");
        }

        public void setString(String key, String value) {
            sp.edit().putString(key, value).apply();
        }

        public void remove(String key) {
            sp.edit().remove(key).apply();
        }

        /**
         * A missing key reads as 0, which DeviceTagProcessor takes to mean nothing is stored yet.
         */
        public long getLong(String key) {
            return sp.getLong(key, 0);
        }

        public void setLong(String key, long value) {
            sp.edit().putLong(key, value).apply();
        }
    }
}
