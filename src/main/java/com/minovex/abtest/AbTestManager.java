package com.minovex.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.AbAccountIdManager;
import com.minovex.abtest.business.AbDataManager;
import com.minovex.abtest.business.AbTagManager;
import com.minovex.abtest.business.result.AbResultManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

import java.util.List;
import java.util.Map;

/**
 * The A/B test SDK: results from the bundled config, then the remote config, then user-tag and
 * group changes (AbDataManager), told through AbResultCallback; values, tags and dyeing.
 */
public class AbTestManager {

    public enum UpdateType {
        GROUP_ID_CHANGE, REMOTE_CONFIG, USER_TAG
    }

    /**
     * Called on the main thread with every parameter (key to value).
     */
    public interface AbResultCallback {
        void onInit(Map<String, Object> abResult);

        void onUpdate(UpdateType updateType, Map<String, Object> abResult);

        /**
         * Once the remote config round is over, whether it changed results, failed or not.
         */
        void onRemoteConfigResult();
    }

    public static AbTestManager getInstance() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final AbTestManager instance = new AbTestManager();
    }

    private AbTestManager() {
    }

    public void init(AbInitParams params) {
        AbTestLog.setShowLog(params.isShowLog());
        AbAccountIdManager.get().init(params);
        AbResultManager.get().init(params);
        AbDataManager.get().init(params);
    }

    /**
     * Kept for the calculations that follow (the game sets them before init).
     */
    public void setGroupIdAndCountry(Context context, String groupId, String country) {
        AbCenterUtil.setGroupIdAndCountry(context, groupId, country);
    }

    public String getGroupId(Context context) {
        return AbCenterUtil.getGroupId(context);
    }

    public String getCountry(Context context) {
        return AbCenterUtil.getCountry(context);
    }

    /**
     * A parameter's value; its group tag is cached, so that dyeingTag(key) can dye it.
     */
    public Object get(String key) {
        String tag = AbDataManager.get().getTagFromParamsKey(key);
        if (!TextUtils.isEmpty(tag)) {
            AbTagManager.get().cacheDyeingTag(key, tag);
        }
        return AbDataManager.get().getAllExperiments().get(key);
    }

    public void dyeingTag(String key) {
        AbDataManager.get().dyeingAbTest(key);
    }

    public String getAllTag() {
        return AbDataManager.get().getAllTag();
    }

    public String getDyeingTag() {
        return AbDataManager.get().getDyeingTag();
    }

    public Map<String, Object> getAllExperiments() {
        return AbDataManager.get().getAllExperiments();
    }

    public Map<String, Object> getAllPublishExperiments() {
        return AbDataManager.get().getAllPublishExperiments();
    }

    /**
     * The user's A/B info from the live user tags (AbUserTagData.toJson).
     */
    public String getAbUserInfoJson(Context context) {
        return AbUserTagManager.get().generaAbUserTagData().toJson(context);
    }

    /**
     * The game's own experiments: keys[i] has group tag values[i].
     */
    public void setServerTag(List<String> keys, List<String> values) {
        AbTagManager.get().setServerTag(keys, values);
    }

    /**
     * Dyes a tag set by setServerTag, as dyeingTag dyes a read value.
     */
    public void dyeingServerTag(String tag) {
        String key = AbTagManager.get().getServerTagKey(tag);
        if (key == null) {
            AbTestLog.log("dyeing fail, not a server tag: " + tag);
            return;
        }
        AbTagManager.get().cacheDyeingTag(key, tag);
        AbDataManager.get().dyeingAbTest(key);
    }

    public void setAccountId(Context context, String accountId) {
        AbDataManager.get().setAccountId(context, accountId);
    }

    public boolean isDyeing(String key) {
        return AbDataManager.get().isDyeing(key);
    }

    public AbResult.AbGroupStatus getGroupStatus(String key) {
        return AbDataManager.get().getGroupStatus(key);
    }

    public String getDyeingTime(String key) {
        return AbDataManager.get().getDyeingTime(key);
    }

    public Map<String, List<String>> getAllDyeingTimes() {
        return AbDataManager.get().getAllDyeingTimes();
    }

    public List<String> getFlowDomainResult() {
        return AbDataManager.get().getFlowDomainResult();
    }
}
