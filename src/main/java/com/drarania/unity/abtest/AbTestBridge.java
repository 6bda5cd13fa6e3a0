/*
 * Exposes the A/B test manager singleton to Unity as static methods that take and return strings,
 * using one shared Gson to convert between JSON and Java objects. init parses a settings JSON and
 * then, on the UI thread, builds the init params and registers a callback that forwards results to
 * the Unity object "ABTestManager" as OnInit, OnUpdate and OnRemoteConfigResult messages. Most
 * setters are posted to the UI thread. Getters call the manager directly on the caller's thread
 * and return JSON text or lowercase enum names.
 */
package com.drarania.unity.abtest;

import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.AbTestManager;
import com.minovex.abtest.model.AbInitParams;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AbTestBridge {
    private static final String TAG = "AbTestBridge";

    /**
     * Passes the config string straight to the merge helper on the caller's thread, unlike the
     * other setters, which are posted to the UI thread.
     */
    public static void mergeData(String configData) {
        AbTestDataMerge.mergeData(configData);
    }

    public static void init(String initParams) {
        LogUtil.i(TAG, "init：" + initParams);
        // Parsed before posting, so malformed JSON fails on the calling thread rather than inside
        // the UI-thread task.
        AbTestSettings settings = AbCenterUtil.getGson().fromJson(initParams, AbTestSettings.class);
        UnityUtil.runOnUiThread(() -> {
            AbInitParams params = new AbInitParams()
                    .setContext(UnityUtil.getContext())
                    .setDebug(settings.isDebug())
                    .setShowLog(settings.isShowLog())
                    .setUpdateByAccountId(settings.isUpdateByAccountId())
                    .setProductionId(settings.getProductionId())
                    .setDefaultConfigFileName(settings.getDefaultConfigFileName())
                    .setDyeing(settings.isDyeing())
                    .setFilterGroupKeyList(settings.getFilterGroupKeyList())
                    .setAbResultCallback(new AbTestManager.AbResultCallback() {
                        @Override
                        public void onInit(Map<String, Object> abResult) {
                            // Result maps are serialized to JSON because a Unity message carries
                            // only a single string.
                            UnityUtil.unitySendMessage("ABTestManager", "OnInit", AbCenterUtil.getGson().toJson(abResult));
                        }

                        @Override
                        public void onUpdate(AbTestManager.UpdateType updateType, Map<String, Object> abResult) {
                            // The update type is lowercased with Locale.US so a name such as
                            // REMOTE_UPDATE becomes "remote_update" whatever the device locale,
                            // and it is sent together with the result map in one JSON object.
                            UnityUtil.unitySendMessage("ABTestManager", "OnUpdate", AbCenterUtil.getGson().toJson(new UpdateInfo(updateType.name().toLowerCase(Locale.US), abResult)));
                        }

                        @Override
                        public void onRemoteConfigResult() {
                            // This event carries no data, so an empty string is sent as the
                            // message body.
                            UnityUtil.unitySendMessage("ABTestManager", "OnRemoteConfigResult", "");
                        }
                    });
            AbTestManager.getInstance().init(params);
        });
    }

    public static void setGroupIdAndCountry(String groupId, String country) {
        UnityUtil.runOnUiThread(() -> AbTestManager.getInstance().setGroupIdAndCountry(UnityUtil.getContext(), groupId, country));
    }

    public static void dyeingTag(String tag) {
        UnityUtil.runOnUiThread(() -> AbTestManager.getInstance().dyeingTag(tag));
    }

    public static String getGroupId() {
        return AbTestManager.getInstance().getGroupId(UnityUtil.getContext());
    }

    public static String getCountry() {
        return AbTestManager.getInstance().getCountry(UnityUtil.getContext());
    }

    /**
     * Wraps the single value in a map keyed by the requested serial, so Unity gets an object
     * rather than a bare value; serial "exp1" with value 2 yields {"exp1":2}.
     */
    public static String getExperimentValue(String serial) {
        Map<String, Object> exp = new HashMap<>();
        exp.put(serial, AbTestManager.getInstance().get(serial));
        return AbCenterUtil.getGson().toJson(exp);
    }

    public static String getAllTag() {
        return AbTestManager.getInstance().getAllTag();
    }

    public static String getDyeingTag() {
        return AbTestManager.getInstance().getDyeingTag();
    }

    public static String getAllExperiments() {
        return AbCenterUtil.getGson().toJson(AbTestManager.getInstance().getAllExperiments());
    }

    public static String getAllPublishExperiments() {
        return AbCenterUtil.getGson().toJson(AbTestManager.getInstance().getAllPublishExperiments());
    }

    /**
     * Uses the current Unity activity as the context, where most other calls use
     * UnityUtil.getContext().
     */
    public static String getAbUserInfoJson() {
        return AbTestManager.getInstance().getAbUserInfoJson(UnityPlayer.currentActivity);
    }

    public static void setServerTag(String keysJson, String valuesJson) {
        // Both JSON strings are parsed into lists inside the UI task, just before they are handed
        // to the manager.
        UnityUtil.runOnUiThread(() -> AbTestManager.getInstance().setServerTag(AbCenterUtil.getListFromJson(keysJson), AbCenterUtil.getListFromJson(valuesJson)));
    }

    public static void dyeingServerTag(String tag) {
        UnityUtil.runOnUiThread(() -> AbTestManager.getInstance().dyeingServerTag(tag));
    }

    public static void setAccountId(String accountId) {
        UnityUtil.runOnUiThread(() -> AbTestManager.getInstance().setAccountId(UnityPlayer.currentActivity, accountId));
    }

    public static boolean isDyeing(String tag) {
        return AbTestManager.getInstance().isDyeing(tag);
    }

    public static String getGroupStatus(String key) {
        // The status enum is returned as its lowercase name, using Locale.US for the same reason
        // as in onUpdate.
        return AbTestManager.getInstance().getGroupStatus(key).name().toLowerCase(Locale.US);
    }

    public static String getDyeingTime(String key) {
        return AbTestManager.getInstance().getDyeingTime(key);
    }

    public static String getAllDyeingTimes() {
        return AbCenterUtil.getGson().toJson(AbTestManager.getInstance().getAllDyeingTimes());
    }

    public static String getFlowDomainResult(){
        return AbCenterUtil.getGson().toJson(AbTestManager.getInstance().getFlowDomainResult());
    }
}
