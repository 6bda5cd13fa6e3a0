/*
 * Decides, per ad type, when the SDK should refresh its algorithm config and when a show may go
 * ahead, using counters driven by show events. One shared instance holds the parsed request and
 * shield rules plus two per-type counters. createByJson must load the rules first; until then
 * every check returns its default. A foreground return after a long enough background stay also
 * clears the refresh counters.
 */
package com.minovex.adsdk.algorithm;

import android.text.TextUtils;
import android.util.Pair;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlgorithmControl {

    /**
     * Set only when createByJson finds a requestControl object; while null, both request checks
     * return false.
     */
    private RequestControl mRequestControl;
    /**
     * Set only when createByJson finds a shieldControl object; while null, calcShowTiming lets
     * every show through.
     */
    private ShieldControl mShieldControl;
    private static final String[] sAdTypes = new String[]{
        AdType.INTERSTITIAL.getName(),
        AdType.REWARDED.getName(),
        AdType.BANNER.getName(),
    };
    /**
     * Shows counted per ad type toward the freqOverLimit threshold; an entry is removed when it
     * fires, and all entries are cleared on a foreground refresh.
     */
    private final Map<String, Integer> reqShowCountMap = new HashMap<>();
    /**
     * Shows counted per ad type while shielding is on; reset to 0 when the limit is passed or the
     * rule is off.
     */
    private final Map<String, Integer> shieldCountMap = new HashMap<>();

    /*增加展示到请求次数条件的次数并判断是否达到要求*/
    public boolean addShowToReqCondition(String adType) {
        if (mRequestControl == null || mRequestControl.getFreqOverLimit() == null) {
            return false;
        }
        Pair<Boolean, Integer> pair = mRequestControl.getFreqOverLimit().get(adType);
        // Only an allowed rule with a positive times value counts; times defaults to 0 when
        // missing, so such a rule never fires.
        if (pair != null && pair.first && pair.second > 0) {
            int limit = pair.second;
            int currCount;
            if (isSupportAdType(adType)) {
                Integer count = reqShowCountMap.get(adType);
                // With times 3, calls yield 1, 2 and 3; the third reaches the limit, drops the
                // counter and returns true, so the next cycle starts again from 1.
                currCount = (count == null) ? 1 : count + 1;
                if (currCount >= limit) {
                    reqShowCountMap.remove(adType);
                    return true;
                } else {
                    LogUtil.i("IBM", "current request count: " + currCount + "  adType: " + adType + "  limit:" + limit);
                    reqShowCountMap.put(adType, currCount);
                }
                return false;
            }
        }
        return false;
    }

    /*计算展示时机的次数并判断是否达到要求*/
    public boolean calcShowTiming(String adType) {
        // No shield rules at all means nothing is held back.
        if (mShieldControl == null || mShieldControl.getShieldMap().isEmpty()) {
            return true;
        }
        Pair<Boolean, Integer> pair = mShieldControl.getShieldMap().get(adType);
        if (pair != null && pair.first && pair.second > 0) {
            int limit = pair.second;
            int currCount;
            if (isSupportAdType(adType)) {
                Integer count = shieldCountMap.get(adType);
                currCount = (count == null) ? 1 : count + 1;
                // Strictly greater: with times 2, the first two calls return false and the third
                // returns true.
                if (currCount > limit) {
                    shieldCountMap.put(adType, 0); //达到上限次数，清空计数
                    // Swapping in a disabled rule makes later calls take the else branch and
                    // return true until createByJson loads new rules.
                    mShieldControl.getShieldMap().put(adType, new Pair<>(false, 0)); //达到上限次数，关闭屏蔽
                    return true;
                } else {
                    LogUtil.i("IBM", "current show count: " + currCount + "  adType: " + adType + "  limit:" + limit);
                    shieldCountMap.put(adType, currCount);
                }
            }
            return false;
        } else {
            // The rule is missing or disabled, so the count is reset and the show is allowed.
            shieldCountMap.put(adType, 0); //每次清空计数的保护性操作
        }
        return true;
    }

    private boolean isSupportAdType(String adType) {
        if (TextUtils.isEmpty(adType)) {
            return false;
        }
        for (String type : sAdTypes) {
            if (adType.equals(type)) {
                return true;
            }
        }
        return false;
    }

    private static class Holder {
        private static final AlgorithmControl instance = new AlgorithmControl();
    }

    public static AlgorithmControl get() {
        return Holder.instance;
    }

    /**
     * Rules are kept for any section the JSON lacks; any throwable, including one from a null
     * argument, is swallowed.
     */
    public void createByJson(JSONObject algorithmJson) {
        try {
            JSONObject configObj = algorithmJson.optJSONObject("config");
            if (configObj == null) {
                return;
            }
            JSONObject requestObj = configObj.optJSONObject("requestControl");
            if (requestObj != null) {
                mRequestControl = RequestControl.createByJson(requestObj);
            }
            JSONObject shieldObj = configObj.optJSONObject("shieldControl");
            if (shieldObj != null) {
                mShieldControl = ShieldControl.createByJson(shieldObj);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 前后台切换
     * 执行更新算法配置条件
     */
    public boolean shouldUpdateOnFg(long foreTimeDiffer) {
        if (mRequestControl == null || mRequestControl.getForegroundSwitch() == null) {
            return false;
        }
        boolean shouldUpdate = false;
        Pair<Boolean, Long> pair = mRequestControl.getForegroundSwitch();
        LogUtil.i("IBM", "background time: " + pair.second + "s current: " + foreTimeDiffer / 1000 + "s");
        // backgroundDuration is in seconds while foreTimeDiffer is in milliseconds; with 30
        // configured, 45000 ms away gives 45000 > 30000 and a refresh.
        if (pair.first && foreTimeDiffer > pair.second * 1000L) {
            shouldUpdate = true;
        }
        // Only the request counters are cleared; shield counters keep their values.
        if (shouldUpdate) {
            // 需要更新，重置计数
            reqShowCountMap.clear();
        }
        return shouldUpdate;
    }

    static class RequestControl {

        private final Map<String, Pair<Boolean, Integer>> freqOverLimit = new HashMap<>();
        private Pair<Boolean, Long> foregroundSwitch;

        public Map<String, Pair<Boolean, Integer>> getFreqOverLimit() {
            return freqOverLimit;
        }

        public Pair<Boolean, Long> getForegroundSwitch() {
            return foregroundSwitch;
        }

        public void setForegroundSwitch(Pair<Boolean, Long> foregroundSwitch) {
            this.foregroundSwitch = foregroundSwitch;
        }

        public static RequestControl createByJson(JSONObject requestControl) {
            if (requestControl == null) {
                return null;
            }
            RequestControl rc = new RequestControl();
            if (requestControl.has("freqOverLimit")) {
                JSONObject freqOverObj = requestControl.optJSONObject("freqOverLimit");
                if (freqOverObj != null) {
                    for (String adType : sAdTypes) {
                        JSONObject itemObj = freqOverObj.optJSONObject(adType);
                        if (itemObj != null) {
                            // allowed defaults to false and times to 0, so an incomplete entry is
                            // stored but stays disabled.
                            Pair<Boolean, Integer> pair = new Pair<>(itemObj.optBoolean("allowed", false),
                                itemObj.optInt("times"));
                            rc.getFreqOverLimit().put(adType, pair);
                        }
                    }
                }
            }
            if (requestControl.has("foregroundSwitch")) {
                JSONObject foregroundObj = requestControl.optJSONObject("foregroundSwitch");
                if (foregroundObj != null) {
                    // A missing backgroundDuration becomes 0, so an allowed switch then fires
                    // after any background stay longer than 0 ms.
                    Pair<Boolean, Long> pair = new Pair<>(foregroundObj.optBoolean("allowed", false),
                        foregroundObj.optLong("backgroundDuration"));
                    rc.setForegroundSwitch(pair);
                }
            }
            return rc;
        }
    }

    /**
     * calcShowTiming mutates this map to switch a rule off once its count is passed.
     */
    public static class ShieldControl {
        private final Map<String, Pair<Boolean, Integer>> shieldMap = new HashMap<>();
        public Map<String, Pair<Boolean, Integer>> getShieldMap() {
            return shieldMap;
        }

        public static ShieldControl createByJson(JSONObject shieldControl) {
            if (shieldControl == null) {
                return null;
            }
            ShieldControl sc = new ShieldControl();
            // Ad type keys sit directly in the shieldControl object, whereas freqOverLimit nests
            // them one level down.
            for (String adType : sAdTypes) {
                JSONObject itemObj = shieldControl.optJSONObject(adType);
                if (itemObj != null) {
                    Pair<Boolean, Integer> pair = new Pair<>(itemObj.optBoolean("allowed", false),
                        itemObj.optInt("times"));
                    sc.getShieldMap().put(adType, pair);
                }
            }
            return sc;
        }
    }
}
