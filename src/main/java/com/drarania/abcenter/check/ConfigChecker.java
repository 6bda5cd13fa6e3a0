package com.drarania.abcenter.check;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.util.AbCenterLogUtil;

import java.util.List;
import java.util.Map;

/**
 * Checks one config's items during a calculation. Each check returns true when the item is
 * missing, and logs it with the config's version and source so a bad config can be traced.
 */
public class ConfigChecker {
    private final long mVersionCode;
    private final AbCenterHelper.From mFrom;

    public ConfigChecker(long versionCode, AbCenterHelper.From from) {
        mVersionCode = versionCode;
        mFrom = from;
    }

    public boolean checkNull(Object obj) {
        return report(obj == null, "null item");
    }

    public boolean checkStringNullOrEmpty(String s) {
        return report(s == null || s.isEmpty(), "empty string");
    }

    public boolean checkListNullOrEmpty(List<?> list) {
        return report(list == null || list.isEmpty(), "empty list");
    }

    public boolean checkMapNullOrEmpty(Map<?, ?> map) {
        return report(map == null || map.isEmpty(), "empty map");
    }

    private boolean report(boolean missing, String what) {
        if (missing && AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("config check: " + what + " (versionCode " + mVersionCode + ", from " + mFrom + ")");
        }
        return missing;
    }
}
