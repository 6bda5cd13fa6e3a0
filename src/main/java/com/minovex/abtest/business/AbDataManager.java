/*
 * Keeps the current A/B test snapshot for the app and keeps analytics properties in step with it.
 * init stores the params, sets user properties and asks AbResultManager for the first result. Only
 * inside that callback does it report onInit, request remote config and subscribe to user tag
 * changes. Each later result goes through updateResult, which replaces mAbTestData, persists the
 * dyeing tags and pushes the abTestTag and abTestAllTag event properties. Until the first result
 * arrives, every getter returns an empty or default value.
 */
package com.minovex.abtest.business;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.AbTestManager;
import com.minovex.abtest.business.result.AbResultManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.model.AbTestData;
import com.minovex.abtest.util.AbDebugUtil;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton reached through get(). init must run first, because the callbacks in setAccountId and
 * dyeingAbTest read mInitParams.
 */
public class AbDataManager {

    private Context mContext;
    private AbInitParams mInitParams;
    /**
     * Null until the first result, so every reader checks it first. updateResult swaps in a new
     * object, and volatile makes the newest reference visible to other threads.
     */
    private volatile AbTestData mAbTestData;

    private AbDataManager() {
    }

    public void init(AbInitParams initParams) {
        mInitParams = initParams;
        mContext = mInitParams.getContext();
        setAbUserProperty(mContext);
        AbResultManager.get().getAbParamsResult((result, data) -> {
            dealResult(result, data);
            // onInit receives the parameters already applied from the first result, before any
            // remote update can arrive.
            mInitParams.getAbResultCallback().onInit(getAllExperiments());
            // Starting these from inside the callback means their updates always follow the
            // initial snapshot and onInit.
            requestRemoteData();
            observeUserTag();
        });
    }

    public void setAccountId(Context context, String accountId) {
        AbAccountIdManager.get().setAccountId(context, accountId, (result, data) -> {
            // User properties are re-read after the account change, so abTestGroupId shows what
            // AbCenterUtil reports afterwards.
            setAbUserProperty(context);
            dealResult(result, data);
            mInitParams.getAbResultCallback().onUpdate(AbTestManager.UpdateType.GROUP_ID_CHANGE, getAllExperiments());
        });
    }

    private void requestRemoteData() {
        // With force-local on, nothing is requested, so onRemoteConfigResult is never called in
        // this case.
        if (AbDebugUtil.isIsForceLocal()) {
            AbTestLog.log("forceLocal, 不拉取服务器配置");
            return;
        }
        // Runs under a fixed RelyTaskManager key. On success, onUpdate(REMOTE_CONFIG) is followed
        // by onRemoteConfigResult. On failure, only onRemoteConfigResult fires, so listeners learn
        // the request ended either way.
        RelyTaskManager.get().dealTask("task_key_sdk_request_remote_data", () -> AbResultManager.get().requestRemoteConfig(new AbResultManager.AbParamsRemoteResultListener() {
            @Override
            public void onResult(@NonNull AbResult result, @NonNull AbUserTagData data) {
                updateResult(result);
                mInitParams.getAbResultCallback().onUpdate(AbTestManager.UpdateType.REMOTE_CONFIG, getAllExperiments());
                mInitParams.getAbResultCallback().onRemoteConfigResult();
            }

            @Override
            public void onFailed() {
                mInitParams.getAbResultCallback().onRemoteConfigResult();
            }
        }));
    }

    public void observeUserTag() {
        AbResultManager.get().observeAbUserTagChange((result, data) -> {
            updateResult(result);
            mInitParams.getAbResultCallback().onUpdate(AbTestManager.UpdateType.USER_TAG, getAllExperiments());
        });
    }

    /**
     * Used for init and account changes only. Beyond updateResult, it sends the init event with
     * the new tags and version code, which remote and user-tag updates do not send.
     */
    private void dealResult(@NonNull AbResult result, @NonNull AbUserTagData userTag) {
        updateResult(result);
        AbEventManager.sendInitEvent(mInitParams, mAbTestData.getDyeingTag(), mAbTestData.getAllTag(), result.getVersionCode(), userTag);
    }

    private void updateResult(AbResult result) {
        // The new snapshot is built from the result plus the locally saved dyeing tag, and is
        // saved again just after, so an earlier dyeing carries into each new result.
        mAbTestData = AbTestData.create(result, AbUtil.getLocalDyeingTag(mContext));
        setPmFlowDomainTag(mAbTestData);
        AbUtil.saveDyeingTag(mContext, mAbTestData);
        // With dyeing off, abTestTag gets the all tag, so both event properties hold the same
        // string.
        setDyeingTag(mInitParams.isDyeing() ? mAbTestData.getDyeingTag() : mAbTestData.getAllTag());
        setAllTag(mAbTestData.getAllTag());

        // The check keeps the JSON serialisation from running when logging is off.
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("当前所有参数: " + AbCenterUtil.toJsonString(getAllExperiments()));
            AbTestLog.log("当前进行中的实验: " + AbCenterUtil.toJsonString(getAllPublishExperiments()));
            AbTestLog.log("当前流量域结果: " + result.getFlowDomainResultListString());
            AbTestLog.log("当前abTestAllTag: " + mAbTestData.getAllTag());
            AbTestLog.log("当前abTestTag: " + (mInitParams.isDyeing() ? mAbTestData.getDyeingTag() : mAbTestData.getAllTag()));
        }
    }


    /**
     * Does nothing unless a snapshot exists, dyeing is enabled, the key is non-empty and a dyeing
     * tag was cached for the key by an earlier data read. The side effects below run only when the
     * snapshot accepts the dyeing.
     */
    public void dyeingAbTest(String key) {
        if (mAbTestData == null) {
            return;
        }
        if (!mInitParams.isDyeing()) {
            AbTestLog.log("dyeing fail, dyeing of initParams is false");
            return;
        }
        if (TextUtils.isEmpty(key)) {
            AbTestLog.log("dyeing fail, key is empty");
            return;
        }
        String dyeingTag = AbTagManager.get().getCacheDyeingTag(key);
        if (TextUtils.isEmpty(dyeingTag)) {
            AbTestLog.log("dyeing fail, key: " + key + " not getData before dyeing");
            return;
        }
        if (mAbTestData.dyeing(key, dyeingTag)) {
            // drop the tag recorded by the previous dyeing of this key
            mAbTestData.removeLastDyeingTag(AbTagManager.get().getLastDyeingTag(key));
            // Recording this tag as the last one lets the next dyeing of the same key remove it
            // from the snapshot.
            AbTagManager.get().cacheLastDyeingTag(key, dyeingTag);
            AbResultManager.get().markKeepHittingDyeing(key, dyeingTag, mAbTestData.getGroupStatus(key));
            String newDyeingTag = mAbTestData.getDyeingTag();
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("dyeing success, key: " + key + " , tag: " + dyeingTag);
                AbTestLog.log("染色后当前abTestTag: " + newDyeingTag);
            }
            // Order matters: the event property is updated before the dyeing event is sent, then
            // the snapshot is saved so the next updateResult starts from it.
            setDyeingTag(newDyeingTag);
            AbEventManager.sendDyeingEvent(dyeingTag, key);
            AbUtil.saveDyeingTag(mContext, mAbTestData);
        }
    }

    @NonNull
    public Map<String, Object> getAllExperiments() {
        // Each call returns a fresh empty map until a snapshot exists.
        if (mAbTestData == null) {
            return new HashMap<>();
        }
        return mAbTestData.getParamsDataMap();
    }

    @NonNull
    public Map<String, Object> getAllPublishExperiments() {
        if (mAbTestData == null) {
            return new HashMap<>();
        }
        return mAbTestData.getPublishParamsData();
    }

    @NonNull
    public String getAllTag() {
        if (mAbTestData == null) {
            return "";
        }
        return mAbTestData.getAllTag();
    }

    @NonNull
    public String getDyeingTag() {
        if (mAbTestData == null) {
            return "";
        }
        // Follows the same rule as updateResult: with dyeing off, the all tag is returned.
        return mInitParams.isDyeing() ? mAbTestData.getDyeingTag() : mAbTestData.getAllTag();
    }

    @NonNull
    public String getTagFromParamsKey(@Nullable String paramsKey) {
        if (mAbTestData == null) {
            return "";
        }
        return mAbTestData.getTagFromParamsKey(paramsKey);
    }

    public boolean isDyeing(@Nullable String key) {
        if (mAbTestData == null) {
            return false;
        }
        return mAbTestData.isDyeing(key);
    }

    public AbResult.AbGroupStatus getGroupStatus(@Nullable String key) {
        if (mAbTestData == null) {
            // Callers get UNKNOWN until the first result has been applied.
            return AbResult.AbGroupStatus.UNKNOWN;
        }
        return mAbTestData.getGroupStatus(key);
    }

    @NonNull
    public String getDyeingTime(@Nullable String key) {
        if (mAbTestData == null) {
            return "";
        }
        return mAbTestData.getDyeingTime(key);
    }

    @NonNull
    public Map<String, List<String>> getAllDyeingTimes() {
        if (mAbTestData == null) {
            return new HashMap<>();
        }
        return mAbTestData.getAllDyeingTimes();
    }

    @NonNull
    public List<String> getFlowDomainResult() {
        if (mAbTestData == null) {
            return new ArrayList<>();
        }
        return mAbTestData.getFlowDomainResult();
    }

    /**
     * Shared by updateResult and dyeingAbTest, so abTestTag always comes from this one place.
     */
    private void setDyeingTag(String dyeingTag) {
        setEventProperty("abTestTag", dyeingTag);
    }

    private void setAllTag(String tag) {
        setEventProperty("abTestAllTag", tag);
    }

    /**
     * The snapshot's flow-domain data is handed to AbUserTagManager on every update.
     */
    private void setPmFlowDomainTag(@NonNull AbTestData abTestData) {
        AbUserTagManager.get().setPmFlowDomainTag(abTestData.getFlowDomainData());
    }

    private void setAbUserProperty(Context context) {
        // Both values are read from AbCenterUtil each time, so calling this again after an account
        // change refreshes them.
        setUserProperty("abTestGroupId", AbCenterUtil.getGroupId(context));
        setUserProperty("abTestCountry", AbCenterUtil.getCountry(context));
    }

    private void setUserProperty(String key, String value) {
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("setUserProperty: " + key + " = " + value);
        }
        AbCenterAnalyzeUtil.setUserProperty(key, value);
    }

    private void setEventProperty(String key, String value) {
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("setEventProperty: " + key + " = " + value);
        }
        AbCenterAnalyzeUtil.setEventProperty(key, value);
    }

    /**
     * The holder class is loaded on the first call, which gives lazy creation that the class
     * loader makes thread-safe.
     */
    public static AbDataManager get() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final AbDataManager instance = new AbDataManager();
    }
}
