package com.drarania.usertag;

import androidx.annotation.NonNull;

import com.drarania.usertag.data.BaseTagData;
import com.drarania.usertag.util.GsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户标签数据: the tags the processors compute (device, install, attribution, ad value, country),
 * the server tags, the local tags and the two flow-domain tag maps.
 */
public class UserTagData {
    private final InnerTagData innerTagData = new InnerTagData();

    public InnerTagData getInnerTagData() {
        return innerTagData;
    }

    /**
     * Every tag by key, a computed tag by its name: the processors' tags, then the server tags,
     * then the local tags, a later one replacing an earlier one under the same key.
     */
    public Map<String, Object> getAllTagData() {
        Map<String, Object> all = new TreeMap<>();
        for (Map.Entry<String, Object> entry : innerTagData.tags.entrySet()) {
            Object value = entry.getValue();
            all.put(entry.getKey(), value instanceof BaseTagData ? ((BaseTagData<?, ?>) value).getTag().getName() : value);
        }
        all.putAll(innerTagData.serverTagData);
        all.putAll(innerTagData.localTagData);
        return all;
    }

    /**
     * The processors' tags by key, a computed tag by the value it came from (RAM in MB, the
     * resolution in pixels, the campaign name, the eCPM...).
     */
    public Map<String, Object> getOriginTagData() {
        Map<String, Object> origin = new TreeMap<>();
        for (Map.Entry<String, Object> entry : innerTagData.tags.entrySet()) {
            Object value = entry.getValue();
            origin.put(entry.getKey(), value instanceof BaseTagData ? ((BaseTagData<?, ?>) value).getValue() : value);
        }
        return origin;
    }

    public Object getTag(String key) {
        return getAllTagData().get(key);
    }

    public Map<String, String> getMoFlowDomainData() {
        return new HashMap<>(innerTagData.moFlowDomainData);
    }

    public Map<String, String> getPmFlowDomainData() {
        return new HashMap<>(innerTagData.pmFlowDomainData);
    }

    public String getFirstAppVersion() {
        return getTagString(UserTagKey.FIRST_APP_VERSION);
    }

    public long getFirstInstallTime() {
        Object time = innerTagData.tags.get(UserTagKey.FIRST_INSTALL_TIME);
        return time instanceof Long ? (Long) time : 0;
    }

    public String getDeviceCategory() {
        return getTagString(UserTagKey.DEVICE_CATEGORY);
    }

    private String getTagString(String key) {
        Object tag = getTag(key);
        return tag == null ? "" : tag.toString();
    }

    /**
     * RAM in MB, 0 when unknown.
     */
    public double getDeviceRam() {
        Object ram = getOriginTagData().get(UserTagKey.DEVICE_RAM);
        return ram instanceof Double ? (Double) ram : 0;
    }

    @NonNull
    @Override
    public String toString() {
        return GsonUtils.toJson(getAllTagData()) + " mo=" + innerTagData.moFlowDomainData + " pm=" + innerTagData.pmFlowDomainData;
    }

    /**
     * The stores that the processors write.
     */
    public static class InnerTagData {
        private final Map<String, Object> tags = new ConcurrentHashMap<>();
        private final Map<String, Object> serverTagData = new ConcurrentHashMap<>();
        private final Map<String, Object> localTagData = new ConcurrentHashMap<>();
        private final Map<String, String> moFlowDomainData = new ConcurrentHashMap<>();
        private final Map<String, String> pmFlowDomainData = new ConcurrentHashMap<>();

        /**
         * Sets a processor's tag: a BaseTagData, a String or a number. Null removes it.
         */
        public void setTag(String key, Object value) {
            if (value == null) {
                tags.remove(key);
            } else {
                tags.put(key, value);
            }
        }

        public Object getTag(String key) {
            return tags.get(key);
        }

        public Map<String, Object> getServerTagData() {
            return serverTagData;
        }

        public Map<String, Object> getLocalTagData() {
            return localTagData;
        }

        public Map<String, String> getMoFlowDomainData() {
            return moFlowDomainData;
        }

        public Map<String, String> getPmFlowDomainData() {
            return pmFlowDomainData;
        }
    }
}
