package com.minovex.abtest.business;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tags by parameter key: the group tag cached when a value is read (what dyeing then dyes), the tag
 * of the key's last dyeing, and the game's server experiments (key to tag).
 */
public class AbTagManager {
    private final Map<String, String> mCacheDyeingTag = new ConcurrentHashMap<>();
    private final Map<String, String> mLastDyeingTag = new ConcurrentHashMap<>();
    private final Map<String, String> mServerTag = new ConcurrentHashMap<>();

    public static AbTagManager get() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final AbTagManager instance = new AbTagManager();
    }

    private AbTagManager() {
    }

    public void cacheDyeingTag(String key, String tag) {
        mCacheDyeingTag.put(key, tag);
    }

    public String getCacheDyeingTag(String key) {
        return mCacheDyeingTag.get(key);
    }

    public void cacheLastDyeingTag(String key, String tag) {
        mLastDyeingTag.put(key, tag);
    }

    public String getLastDyeingTag(String key) {
        return mLastDyeingTag.get(key);
    }

    /**
     * keys[i] has tag values[i]; replaces the server tags set before. Empty items are skipped.
     */
    public void setServerTag(List<String> keys, List<String> values) {
        mServerTag.clear();
        for (int i = 0; i < Math.min(keys.size(), values.size()); i++) {
            if (!TextUtils.isEmpty(keys.get(i)) && !TextUtils.isEmpty(values.get(i))) {
                mServerTag.put(keys.get(i), values.get(i));
            }
        }
    }

    /**
     * The key of a server tag; null when the tag is not one.
     */
    public String getServerTagKey(String tag) {
        for (Map.Entry<String, String> entry : mServerTag.entrySet()) {
            if (entry.getValue().equals(tag)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
