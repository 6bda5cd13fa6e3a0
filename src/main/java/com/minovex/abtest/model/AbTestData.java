package com.minovex.abtest.model;

import android.text.TextUtils;

import com.drarania.abcenter.model.v6.AbResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The SDK's current data: the merged result and the dyed group tags, each with the time it was
 * dyed. Dyed tags stay when the result changes (and across restarts, see AbUtil) until the key's
 * next dyeing drops them. Tags are joined sorted, comma separated.
 */
public class AbTestData {
    private final AbResult mResult;
    private final Map<String, String> mDyeingTimeMap = new TreeMap<>();

    private AbTestData(AbResult result) {
        mResult = result == null ? new AbResult() : result;
    }

    public static AbTestData create(AbResult result, Map<String, String> localDyeingTag) {
        AbTestData data = new AbTestData(result);
        if (localDyeingTag != null) {
            data.mDyeingTimeMap.putAll(localDyeingTag);
        }
        return data;
    }

    /**
     * Every parameter: key to value.
     */
    public Map<String, Object> getParamsDataMap() {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, AbResult.AbResultData> entry : mResult.getAllDataMap().entrySet()) {
            map.put(entry.getKey(), entry.getValue().getValue());
        }
        return map;
    }

    /**
     * The experiment parameters whose group is running: closed (INVALID) groups left out.
     */
    public Map<String, Object> getPublishParamsData() {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, AbResult.AbResultData> entry : mResult.getAllDataMap().entrySet()) {
            AbResult.AbResultData data = entry.getValue();
            if (data.getType() == AbResult.AbResultType.EXP && data.getGroupStatus() != AbResult.AbGroupStatus.INVALID) {
                map.put(entry.getKey(), data.getValue());
            }
        }
        return map;
    }

    /**
     * The tags of every hit group, those without parameters included.
     */
    public String getAllTag() {
        Set<String> tags = new TreeSet<>(mResult.getEmptyExpTagSet());
        for (AbResult.AbResultData data : mResult.getAllDataMap().values()) {
            if (!TextUtils.isEmpty(data.getTag())) {
                tags.add(data.getTag());
            }
        }
        return TextUtils.join(",", tags);
    }

    public String getDyeingTag() {
        return TextUtils.join(",", mDyeingTimeMap.keySet());
    }

    /**
     * Dyed tag to the time it was dyed (ms as text), as AbUtil saves it.
     */
    public Map<String, String> getDyeingTimeMap() {
        return mDyeingTimeMap;
    }

    /**
     * Dyes the key's group tag; false when it is dyed already.
     */
    public boolean dyeing(String key, String tag) {
        if (mDyeingTimeMap.containsKey(tag)) {
            return false;
        }
        mDyeingTimeMap.put(tag, String.valueOf(System.currentTimeMillis()));
        return true;
    }

    public void removeLastDyeingTag(String tag) {
        if (tag != null) {
            mDyeingTimeMap.remove(tag);
        }
    }

    public String getTagFromParamsKey(String key) {
        AbResult.AbResultData data = key == null ? null : mResult.getAllDataMap().get(key);
        return data == null || data.getTag() == null ? "" : data.getTag();
    }

    public boolean isDyeing(String key) {
        String tag = getTagFromParamsKey(key);
        return !tag.isEmpty() && mDyeingTimeMap.containsKey(tag);
    }

    public AbResult.AbGroupStatus getGroupStatus(String key) {
        AbResult.AbResultData data = key == null ? null : mResult.getAllDataMap().get(key);
        return data == null || data.getGroupStatus() == null ? AbResult.AbGroupStatus.UNKNOWN : data.getGroupStatus();
    }

    /**
     * When the key's group was kept (v6 keep-hitting), else when it was dyed; "" for neither.
     */
    public String getDyeingTime(String key) {
        AbResult.AbResultData data = key == null ? null : mResult.getAllDataMap().get(key);
        if (data == null) {
            return "";
        }
        if (!TextUtils.isEmpty(data.getDyeingTime())) {
            return data.getDyeingTime();
        }
        String time = data.getTag() == null ? null : mDyeingTimeMap.get(data.getTag());
        return time == null ? "" : time;
    }

    /**
     * Each dyeing time with the keys that carry it.
     */
    public Map<String, List<String>> getAllDyeingTimes() {
        Map<String, List<String>> map = new TreeMap<>();
        for (String key : mResult.getAllDataMap().keySet()) {
            String time = getDyeingTime(key);
            if (!time.isEmpty()) {
                map.computeIfAbsent(time, k -> new ArrayList<>()).add(key);
            }
        }
        return map;
    }

    /**
     * The ids of every hit flow domain, root first under each domain tag.
     */
    public List<String> getFlowDomainResult() {
        List<String> ids = new ArrayList<>();
        for (AbResult.AbFlowDomainResult result : mResult.getFlowDomainResultList()) {
            for (AbResult.AbFlowDomainResult.AbFlowDomainData data : result.getAbFlowDomainDataList()) {
                ids.add(data.getId());
            }
        }
        return ids;
    }

    /**
     * Domain tag to the value of its root domain hit, e.g. {"pm_flow_domain": "normal"}.
     */
    public Map<String, String> getFlowDomainData() {
        Map<String, String> map = new HashMap<>();
        for (AbResult.AbFlowDomainResult result : mResult.getFlowDomainResultList()) {
            if (!result.getAbFlowDomainDataList().isEmpty()) {
                map.put(result.getDomainTag(), result.getAbFlowDomainDataList().get(0).getDomainValue());
            }
        }
        return map;
    }
}
