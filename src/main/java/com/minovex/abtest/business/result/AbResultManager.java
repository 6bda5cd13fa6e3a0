/*
 * Keeps one process-wide manager that asks a v5 and a v6 result provider for experiment results,
 * merges them into one AbResult and hands it to listeners on the UI thread. init must run first
 * because it builds the shared AbCenterHelper and both providers. getAbParamsResult computes the
 * first merged result and records the starting tag data that observeAbUserTagChange uses to skip a
 * matching first change. Tag changes, remote config requests and groupId changes each re-run both
 * providers and pass through getFinalAbResult, which returns a result only when the merged content
 * differs from the last delivered one.
 */
package com.minovex.abtest.business.result;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.remote.AbConfigLoader;
import com.minovex.abtest.business.result.provider.v5.AbResultProviderV5;
import com.minovex.abtest.business.result.provider.v6.AbResultProviderV6;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbThreadUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import static com.drarania.abcenter.util.AbCenterUtil.toJsonString;
import static com.drarania.abcenter.util.CheckUtil.isListNullOrEmpty;
import static com.minovex.abtest.util.AbTestLog.isShowLog;
import static com.minovex.abtest.util.AbTestLog.log;

/**
 * 实验结果管理类，统一管理 v5 和 v6 的实验结果，并合并。
 */
public class AbResultManager {
    /**
     * Set by init; every other method reads these fields, so init has to be called before any of
     * them.
     */
    private AbInitParams mAbInitParams;
    private AbCenterHelper mAbCenterHelper;
    private AbResultProviderV5 mAbResultProviderV5;
    private AbResultProviderV6 mAbResultProviderV6;

    /**
     * Tag snapshot taken by getAbParamsResult; the first tag-change callback compares against it
     * and then clears it, so only that first change can be skipped.
     */
    private Map<String, String> mInitAllTagData;
    /**
     * Last merged result handed to listeners; getFinalAbResult compares new results against it and
     * replaces it on change, and the groupId path falls back to it.
     */
    private AbResult mLastFinalAbResult;
    /**
     * Most recent non-null result from each provider; mergeAbResult keeps the old value when a
     * provider returns null, so that provider still contributes its earlier data.
     */
    private AbResult mLastAbResultV5;
    private AbResult mLastAbResultV6;

    /**
     * Holder-class idiom: the instance is created on first call, and JVM class initialization
     * makes that creation thread-safe.
     */
    public static AbResultManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AbResultManager singleton = new AbResultManager();
    }

    private AbResultManager() {
    }

    /**
     * 初始化
     */
    public void init(AbInitParams params) {
        mAbInitParams = params;
        mAbCenterHelper = new AbCenterHelper(mAbInitParams.getContext(), AbCenterHelper.From.ABTEST_SDK)
                .setDyeing(mAbInitParams.isDyeing())
                .setShowLog(mAbInitParams.isShowLog());
        mAbResultProviderV5 = new AbResultProviderV5(mAbInitParams, mAbCenterHelper);
        mAbResultProviderV6 = new AbResultProviderV6(mAbInitParams, mAbCenterHelper);
    }

    /**
     * 获取初始化实验结果
     */
    public void getAbParamsResult(AbParamsResultListener listener) {
        if (listener == null) {
            return;
        }
        // The snapshot is taken on the caller's thread, and the same object is given to both
        // providers and passed back to the listener.
        AbUserTagData initAbUserTagData = AbUserTagManager.get().generaAbUserTagData();
        mInitAllTagData = initAbUserTagData.getAllTagData();
        if (isShowLog()) {
            log("初始化时用户标签: " + initAbUserTagData);
        }
        AbThreadUtil.runOnSingleThread(() -> {
            try {
                //要同时构建两个实验结果。
                AbResult abResultV5 = mAbResultProviderV5.init(initAbUserTagData);
                // The merge is done directly instead of through getFinalAbResult, so the initial
                // result is always delivered without a change check; mergeAbResult also caches
                // both provider results here.
                AbResult abResultV6 = mAbResultProviderV6.init(initAbUserTagData);
                mLastFinalAbResult = mergeAbResult(abResultV5, abResultV6);
                if (isShowLog()) {
                    log("初始化时v5实验结果: " + toJsonString(abResultV5));
                    log("初始化时v6实验结果: " + toJsonString(abResultV6));
                }
            } catch (Throwable ignored) {
            }
            // If a provider throws or both return null, mLastFinalAbResult may still be null; an
            // empty AbResult gives the listener a non-null value and gives later getFinalAbResult
            // calls something to compare against.
            if (mLastFinalAbResult == null) {
                mLastFinalAbResult = new AbResult();
            }
            if (isShowLog()) {
                log("初始化时v5和v6合并后实验结果: " + toJsonString(mLastFinalAbResult));
            }
            AbThreadUtil.runOnUiThread(() -> listener.onResult(mLastFinalAbResult, initAbUserTagData));
        });
    }

    /**
     * 监听用户标签变更（第一次变更若与初始化时的标签相同则忽略）
     */
    public void observeAbUserTagChange(AbParamsResultListener listener) {
        if (listener == null) {
            return;
        }
        // Each change is queued through runOnSingleThread, the same call used by getAbParamsResult
        // and requestRemoteConfig.
        AbUserTagManager.get().observeAbUserTagChange(abUserTagData -> {
            AbThreadUtil.runOnSingleThread(() -> {
                try {
                    // Example: init saw {a=1}; if the first change brings {a=1} it is skipped, if
                    // {a=2} it is recomputed. Either way the snapshot is cleared, so a later
                    // return to {a=1} is recomputed. With no snapshot every change is processed.
                    boolean isSameAsInit = mInitAllTagData != null && Objects.equals(mInitAllTagData, abUserTagData.getAllTagData());
                    mInitAllTagData = null;
                    if (isSameAsInit) {
                        //与初始化时的标签一致，无需重新计算
                        return;
                    }
                    AbResult abResultV5 = mAbResultProviderV5.onUserTagChange(abUserTagData);
                    AbResult abResultV6 = mAbResultProviderV6.onUserTagChange(abUserTagData);
                    // A null result means nothing differs from the last delivered result, so the
                    // listener is not called.
                    AbResult finalAbResult = getFinalAbResult(abResultV5, abResultV6);
                    if (finalAbResult == null) {
                        log("标签变化时实验结果未发生改变");
                        return;
                    }
                    if (isShowLog()) {
                        log("标签变化时实验结果改变");
                        log("标签变化时用户标签: " + abUserTagData);
                        log("标签变化时v5实验结果: " + toJsonString(abResultV5));
                        log("标签变化时v6实验结果: " + toJsonString(abResultV6));
                        log("标签变化时v5和v6合并后实验结果: " + toJsonString(finalAbResult));
                    }
                    AbThreadUtil.runOnUiThread(() -> listener.onResult(finalAbResult, abUserTagData));
                } catch (Throwable e) {
                    log("标签变化时计算实验结果失败: " + e);
                }
            });
        });
    }

    /**
     * 请求服务器最新实验结果
     */
    public void requestRemoteConfig(AbParamsRemoteResultListener listener) {
        if (listener == null) {
            return;
        }
        AbUserTagData requestAbUserTagData = AbUserTagManager.get().generaAbUserTagData();
        // The loader is built on the caller's thread; the request itself runs inside the queued
        // task.
        AbConfigLoader abConfigLoader = new AbConfigLoader(mAbInitParams);
        AbThreadUtil.runOnSingleThread(() -> {
            try {
                AbTotalConfig abTotalConfig = abConfigLoader.requestAbFullConfig(requestAbUserTagData);
                AbResult abResultV5 = mAbResultProviderV5.onRemoteConfigChange(abTotalConfig, requestAbUserTagData);
                // The full config is given to both providers together with the same tag snapshot
                // that was sent in the request.
                AbResult abResultV6 = mAbResultProviderV6.onRemoteConfigChange(abTotalConfig, requestAbUserTagData);
                // Both an unchanged result and any exception end in onFailed; onResult is called
                // only when the merged result differs.
                AbResult finalAbResult = getFinalAbResult(abResultV5, abResultV6);
                if (finalAbResult == null) {
                    log("服务器配置更新时实验结果未发生改变");
                    AbThreadUtil.runOnUiThread(listener::onFailed);
                    return;
                }
                if (isShowLog()) {
                    log("服务器配置更新时实验结果改变");
                    log("服务器配置更新时用户标签: " + requestAbUserTagData);
                    log("服务器配置更新时v5实验结果: " + toJsonString(abResultV5));
                    log("服务器配置更新时v6实验结果: " + toJsonString(abResultV6));
                    log("服务器配置更新时v5和v6合并后实验结果: " + toJsonString(finalAbResult));
                }
                AbThreadUtil.runOnUiThread(() -> listener.onResult(finalAbResult, requestAbUserTagData));
            } catch (Throwable e) {
                AbThreadUtil.runOnUiThread(listener::onFailed);
            }
        });
    }

    /**
     * groupId 发生变化时获取实验结果，未变化时使用之前的结果
     */
    public void getAbParamsResultByGroupIdChange(AbUserTagData lastUserTagData, AbParamsResultListener listener) {
        if (listener == null) {
            return;
        }
        // Unlike the other entry points this runs on the calling thread, which AbAccountIdManager
        // makes the single result thread. If a provider throws, the listener receives the previous
        // result.
        AbResult finalAbResult = null;
        try {
            // Any exception from either provider or the merge falls to the catch below and the
            // previous result is delivered.
            AbResult abResultV5 = mAbResultProviderV5.onGroupIdChange(lastUserTagData);
            AbResult abResultV6 = mAbResultProviderV6.onGroupIdChange(lastUserTagData);
            finalAbResult = getFinalAbResult(abResultV5, abResultV6);
            if (finalAbResult == null) {
                log("groupId发生改变时实验结果未发生改变, 使用之前的结果");
                finalAbResult = mLastFinalAbResult;
            } else {
                if (isShowLog()) {
                    log("groupId发生改变时实验结果改变");
                    log("groupId发生改变时用户标签: " + lastUserTagData);
                    log("groupId发生改变时v5实验结果: " + toJsonString(abResultV5));
                    log("groupId发生改变时v6实验结果: " + toJsonString(abResultV6));
                    log("groupId发生改变时v5和v6合并后实验结果: " + toJsonString(finalAbResult));
                }
            }
        } catch (Throwable e) {
            log("groupId发生改变时计算实验结果失败, 使用之前的结果: " + e);
            finalAbResult = mLastFinalAbResult;
        }
        // Effectively final copy so the lambda can capture the value chosen above.
        AbResult resultToDeliver = finalAbResult;
        AbThreadUtil.runOnUiThread(() -> listener.onResult(resultToDeliver, lastUserTagData));
    }

    /**
     * 标记实验被命中过
     *
     * @param expTagName 实验tag名
     * @param groupName  分组名
     * @param abGroup    AbGroup
     */
    public void markKeepHittingDyeing(String expTagName, String groupName, AbResult.AbGroupStatus abGroup) {
        mAbCenterHelper.markKeepHittingDyeing(expTagName, groupName, abGroup);
    }

    /**
     * Merges the inputs, then checks in order the empty-tag sets, the flow-domain list strings and
     * each experiment's data string; the first difference stores the merged result as
     * mLastFinalAbResult and returns it, otherwise null. versionCode is not compared, so a change
     * only in versionCode returns null.
     */
    private AbResult getFinalAbResult(AbResult currentAbResultV5, AbResult currentAbResultV6) {
        AbResult currentFinalAbResult = mergeAbResult(currentAbResultV5, currentAbResultV6);
        if (currentFinalAbResult == null) {
            return null;
        }
        //先比较缺失标签，再比较域名结果
        if (!mLastFinalAbResult.getEmptyExpTagSet().equals(currentFinalAbResult.getEmptyExpTagSet())) {
            mLastFinalAbResult = currentFinalAbResult;
            return mLastFinalAbResult;
        }
        String lastFlowDomainResultListString = mLastFinalAbResult.getFlowDomainResultListString();
        String currentFlowDomainResultListString = currentFinalAbResult.getFlowDomainResultListString();
        if (!AbCenterUtil.equals(lastFlowDomainResultListString,currentFlowDomainResultListString)) {
            mLastFinalAbResult = currentFinalAbResult;
            return mLastFinalAbResult;
        }
        Map<String, AbResult.AbResultData> lastAllDataMap = mLastFinalAbResult.getAllDataMap();
        Map<String, AbResult.AbResultData> currentAllDataMap = currentFinalAbResult.getAllDataMap();
        // Keys from both maps are checked, so an experiment that appears in only one of the two
        // results is also compared.
        Set<String> allExpKeySet = new HashSet<>();
        allExpKeySet.addAll(lastAllDataMap.keySet());
        allExpKeySet.addAll(currentAllDataMap.keySet());
        for (String expKey : allExpKeySet) {
            AbResult.AbResultData lastAbResultData = lastAllDataMap.get(expKey);
            AbResult.AbResultData currentAbResultData = currentAllDataMap.get(expKey);
            if (!TextUtils.equals(AbCenterUtil.toString(lastAbResultData), AbCenterUtil.toString(currentAbResultData))) {
                mLastFinalAbResult = currentFinalAbResult;
                return mLastFinalAbResult;
            }
        }
        //未发生变化
        return null;
    }

    /**
     * Updates the cached per-version results with any non-null argument, then builds a new
     * AbResult. v5 data goes in first unless filtered, then the kept v5 keys, then v6 data, so v6
     * wins on a shared key. Example: v5 {A,B}, v6 {B,C}, not filtered gives A from v5 and B, C
     * from v6; filtered with keep list [A] gives the same keys, with B only from v6.
     */
    private AbResult mergeAbResult(AbResult abResultV5, AbResult abResultV6) {
        if (abResultV5 != null) {
            mLastAbResultV5 = abResultV5;
        }
        if (abResultV6 != null) {
            mLastAbResultV6 = abResultV6;
        }
        if (mLastAbResultV5 == null && mLastAbResultV6 == null) {
            //都为 null 说明不需要进一步处理
            return null;
        }
        AbResult finalAbResult = new AbResult();
        if (mLastAbResultV5 != null) {
            // When the v6 flow domain marks v5 as filtered, v5 data and empty tags are left out
            // and only the keep-list entries added below survive.
            if (!isFilterV5Result()) {
                finalAbResult.getAllDataMap().putAll(mLastAbResultV5.getAllDataMap());
                finalAbResult.getEmptyExpTagSet().addAll(mLastAbResultV5.getEmptyExpTagSet());
            }
        }
        if (mLastAbResultV6 != null) {
            // Kept v5 entries go in before v6 so a v6 entry with the same key replaces them.
            finalAbResult.getAllDataMap().putAll(getV5FilterData());
            finalAbResult.getAllDataMap().putAll(mLastAbResultV6.getAllDataMap());
            finalAbResult.getEmptyExpTagSet().addAll(mLastAbResultV6.getEmptyExpTagSet());
            // Flow-domain results and versionCode come only from v6; with no cached v6 result the
            // merged result has an empty flow-domain list.
            finalAbResult.getFlowDomainResultList().addAll(mLastAbResultV6.getFlowDomainResultList());
            finalAbResult.setVersionCode(mLastAbResultV6.getVersionCode());
        }
        return finalAbResult;
    }

    /**
     * 过滤出 v5 允许保留的实验结果
     */
    private Map<String, AbResult.AbResultData> getV5FilterData() {
        // Returns a new map of the cached v5 entries whose keys appear in the configured filter
        // group key list. It is empty when there is no v5 result or the list is null or empty, and
        // keys absent from v5 are skipped.
        Map<String, AbResult.AbResultData> filterDataMap = new HashMap<>();
        if (mLastAbResultV5 == null) {
            return filterDataMap;
        }
        List<String> keepExpKeyList = mAbInitParams.getFilterGroupKeyList();
        if (isListNullOrEmpty(keepExpKeyList)) {
            return filterDataMap;
        }
        if (isShowLog()) {
            log("需要保留的v5实验KeyList: " + toJsonString(keepExpKeyList));
        }
        for (String expKey : keepExpKeyList) {
            AbResult.AbResultData value = mLastAbResultV5.getAllDataMap().get(expKey);
            if (value != null) {
                filterDataMap.put(expKey, value);
            }
        }
        return filterDataMap;
    }

    /**
     * True only when the first domain value of the first flow-domain result in the cached v6
     * result is "baseline", "applied" or "periodic_applied".
     */
    private boolean isFilterV5Result() {
        if (mLastAbResultV6 == null) {
            return false;
        }
        try {
            // An empty list, a null entry or a null domain value throws inside this try and the
            // method returns false, as it does for any other value.
            AbResult.AbFlowDomainResult abFlowDomainResult = mLastAbResultV6.getFlowDomainResultList().get(0);
            List<AbResult.AbFlowDomainResult.AbFlowDomainData> abFlowDomainDataList = abFlowDomainResult.getAbFlowDomainDataList();
            AbResult.AbFlowDomainResult.AbFlowDomainData abFlowDomainData = abFlowDomainDataList.get(0);
            String domainValue = abFlowDomainData.getDomainValue();
            switch (domainValue) {
                case "baseline":
                case "applied":
                case "periodic_applied":
                    return true;
                default:
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Every caller in this class invokes onResult through AbThreadUtil.runOnUiThread.
     */
    public interface AbParamsResultListener {
        void onResult(AbResult newAbResult, AbUserTagData abUserTagData);
    }

    /**
     * onFailed is called by requestRemoteConfig when the request or merge throws, or when the
     * merged result did not change.
     */
    public interface AbParamsRemoteResultListener extends AbParamsResultListener {
        void onFailed();
    }
}
