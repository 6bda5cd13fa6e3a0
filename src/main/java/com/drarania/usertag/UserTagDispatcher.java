/*
 * Exposes the user-tag features through one process-wide instance. init sets up logging and the
 * processor manager once; the other methods check their arguments, then forward the call to the
 * tag, AF-data, debug or activity-filter managers. Most writes and listener changes are handed to
 * the UI thread through ThreadUtils, while getUserTagData, isMatch and getAfData read the managers
 * directly on the caller's thread.
 */
package com.drarania.usertag;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.drarania.usertag.af.AfData;
import com.drarania.usertag.af.AfDataManager;
import com.drarania.usertag.af.AfDataUpdateListener;
import com.drarania.usertag.data.tag.ITag;
import com.drarania.usertag.debug.UserTagDebugActivity;
import com.drarania.usertag.debug.UserTagDebugManager;
import com.drarania.usertag.manager.DisObserveActivityManager;
import com.drarania.usertag.util.LogUtils;
import com.drarania.usertag.util.ThreadUtils;

import java.util.List;
import java.util.Map;

/**
 * 用户标签分发器
 */
public class UserTagDispatcher {
    /**
     * 是否初始化
     */
    private volatile boolean isInit;

    /**
     * Returns the same instance on every call; the instance is built when Holder is first loaded.
     */
    public static UserTagDispatcher get() {
        return Holder.singleton;
    }

    /**
     * The JVM initializes this nested class only once, on the first get() call, so no explicit
     * locking is needed to build the singleton.
     */
    private static class Holder {
        private static final UserTagDispatcher singleton = new UserTagDispatcher();
    }

    /**
     * Private so that the Holder instance is the only one.
     */
    private UserTagDispatcher() {

    }

    /**
     * 初始化
     *
     * @param initParameter 初始化参数
     */
    public void init(UserTagInitParameter initParameter) {
        // Any call after a successful init is ignored, including its parameters.
        if (isInit) {
            return;
        }
        // The log switch is applied before the manager calls below.
        LogUtils.setShowLog(initParameter.isShowLog());
        // The cast throws ClassCastException if the application context is not an Application.
        UserTagProcessorManager.get().startObserve((Application) initParameter.getContext().getApplicationContext());
        UserTagProcessorManager.get().init(initParameter);
        // Set only after both manager calls return, so if either throws, a later init call runs
        // the setup again.
        isInit = true;
    }

    /**
     * 设置AF_Data
     *
     * @param afData AF_Data map
     */
    public void setAfData(Map<String, String> afData) {
        // A null or empty map is dropped here and never reaches the UI thread.
        if (afData == null || afData.isEmpty()) {
            return;
        }

        // The update is handed to the UI thread, so it may not have been applied when this method
        // returns.
        ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.get().setAfData(afData));
    }

    /**
     * 获取 userTagData
     */
    public UserTagData getUserTagData() {
        return UserTagDataManager.get().getUserTagData();
    }

    /**
     * 判断匹配
     *
     * @param iTags ITags
     */
    public boolean isMatch(ITag... iTags) {
        // No tags means nothing to test, so the result is true: isMatch() with no arguments
        // returns true without reaching UserTagDataManager.
        if (iTags == null || iTags.length == 0) {
            return true;
        }

        // Reads on the calling thread rather than the UI thread, unlike the setters.
        return UserTagDataManager.get().isMatch(iTags);
    }

    /**
     * 打开Debug界面
     *
     * @param context Context
     */
    public void openDebugView(Activity context) {
        if (context == null) {
            return;
        }

        // Because the context is an Activity, the intent can be started without an extra new-task
        // flag.
        ThreadUtils.runOnUiThread(() -> context.startActivity(new Intent(context, UserTagDebugActivity.class)));
    }

    /**
     * 添加用户标签数据监听
     *
     * @param listener 用户标签数据监听回调
     */
    public void addUserTagUpdateListener(UserTagUpdateListener listener) {
        if (listener == null) {
            return;
        }

        // Argument checks run on the caller's thread, and the registration itself runs on the UI
        // thread.
        ThreadUtils.runOnUiThread(() -> UserTagDataManager.get().addUserTagUpdateListener(listener));
    }

    /**
     * 移除用户标签数据监听
     *
     * @param listener 用户标签数据监听回调
     */
    public void removeUserTagUpdateListener(UserTagUpdateListener listener) {
        if (listener == null) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> UserTagDataManager.get().removeUserTagUpdateListener(listener));
    }

    /**
     * 添加用户标签单个字段的监听
     *
     * @param key      字段名
     * @param listener 用户标签数据监听回调
     */
    public void addUserTagUpdateListener(String key, UserTagUpdateListener listener) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither can be used as a field
        // key.
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> UserTagDataManager.get().addUserTagUpdateListener(key, listener));
    }

    /**
     * 移除用户标签单个字段的监听
     *
     * @param key      字段名
     * @param listener 用户标签数据监听回调
     */
    public void removeUserTagUpdateListener(String key, UserTagUpdateListener listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> UserTagDataManager.get().removeUserTagUpdateListener(key, listener));
    }


    /**
     * 添加AfData监听
     *
     * @param listener 监听器
     */
    public void addAfDataUpdateListener(AfDataUpdateListener listener) {
        if (listener == null) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> AfDataManager.get().addAfDataUpdateListener(listener));
    }

    /**
     * 移除AfData监听
     *
     * @param listener 监听器
     */
    public void removeAfDataUpdateListener(AfDataUpdateListener listener) {
        if (listener == null) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> AfDataManager.get().removeAfDataUpdateListener(listener));
    }


    /**
     * 添加本地的单选标签
     *
     * @param key   标签名
     * @param value 标签的值
     */
    public void addLocalTag(String key, String value) {
        // Both the key and the value must be non-empty, or the tag is ignored.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.get().addLocalTag(key, value));
    }

    /**
     * 添加本地的多选标签
     *
     * @param key    标签名
     * @param values 标签的值
     */
    public void addLocalTag(String key, List<String> values) {
        // A null or empty list is ignored, just like an empty single value.
        if (TextUtils.isEmpty(key) || values == null || values.isEmpty()) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.get().addLocalTag(key, values));
    }

    /**
     * 移除本地的标签
     *
     * @param key 标签名
     */
    public void removeLocalTag(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.get().removeLocalTag(key));
    }

    /**
     * 设置信息流标签
     *
     * @param moTagData 信息流标签
     */
    public void setMoFlowDomainTag(Map<String, String> moTagData) {
        // The map is passed on without the null or empty check that setAfData applies.
        ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.get().setMoFlowDomainTag(moTagData));
    }

    /**
     * 设置PM流量域标签
     *
     * @param pmTagData PM流量域标签
     */
    public void setPmFlowDomainTag(Map<String, String> pmTagData) {
        ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.get().setPmFlowDomainTag(pmTagData));
    }

    /**
     * 设置userId
     *
     * @param userId 用户编码
     */
    public void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // The user id goes to the debug manager.
        ThreadUtils.runOnUiThread(() -> UserTagDebugManager.get().setUserId(userId));
    }

    /**
     * 添加不需要监听的 Activity
     */
    public void addDisObserveActivity(Class<? extends Activity>[] activities) {
        // A null or zero-length array returns without posting any work.
        if (activities == null || activities.length == 0) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> DisObserveActivityManager.get().addDisObserveActivity(activities));
    }

    public AfData getAfData() {
        // Read on the calling thread without a UI-thread hop.
        return AfDataManager.get().getAfData();
    }
}
