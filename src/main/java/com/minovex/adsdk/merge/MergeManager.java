/*
 * Decides at startup whether this run is the SDK's first session and, only in that first session,
 * switches the ad config once to the locally cached one. init records the result in SessionUtil's
 * not-first-session flag. The flag is forced to true when config switching is disabled, when the
 * algorithm config is used, or when anything throws. Otherwise it depends on the local cache file
 * and a shared-preferences marker. updateAdConfig reads that flag on a single background thread
 * and applies the cached config on the UI thread. It relies on init having created the
 * LocalConfigProcessor, which init does before it can ever set the flag to false.
 */
package com.minovex.adsdk.merge;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.MinovexMixer;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.SessionUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.processor.LocalConfigProcessor;

import java.io.File;

public class MergeManager {

    private static final String TAG = "ADSDK_MergeManager";

    public static final String TASK_KEY_SDK_INIT = "task_key_sdk_init";

    public static final String SP_KEY_IS_FIRST_SESSION = "sp_key_is_first_session";

    /**
     * Set to true before the cached config is fetched, so the switch is tried at most once per
     * process. It is volatile so the write made on the worker thread is visible to other threads.
     */
    private volatile boolean hasSwitchConfig; //是否切换过了配置

    /**
     * Created only on init's switch-config path; it stays null when init returns early.
     */
    private LocalConfigProcessor mLocalConfigProcessor;

    private MergeManager() {
    }


    public void init(AdInitParameter parameters, boolean isAlgorithmConfig) {
        // With switching disabled, marking the session as not first makes updateAdConfig return
        // right away.
        if (!parameters.isSwitchConfig()) {
            SessionUtil.setNotFirstSession(true);
            LogUtil.i(TAG, "not support switch config, mark notFirstSession=true, just return");
            return;
        }

        if (isAlgorithmConfig) {
            SessionUtil.setNotFirstSession(true);
            LogUtil.i(TAG, "use algorithmConfig, isNotFirstSession: " + SessionUtil.isNotFirstSession());
            return;
        }

        try {
            mLocalConfigProcessor = new LocalConfigProcessor(parameters, new AbCenterHelper(parameters.getContext(), AbCenterHelper.From.AD_SDK).setShowLog(parameters.isShowLog()));
            File localCacheFile = mLocalConfigProcessor.getLocalFile();
            // For example, on a fresh install there is no cache file and the marker is empty, so
            // the session is first and "1" is stored. On a later launch that still has no cache
            // file, the stored marker makes the session not first.
            if (localCacheFile.exists()) {
                // 本地缓存文件已存在，不是第一次 session
                SessionUtil.setNotFirstSession(true);
            } else {
                // 用 sp 标记记录是否已经运行过一次 sdk
                SharedProxy sharedProxy = SharedProxy.getAdSdkSharedProxy(parameters.getContext());
                String firstSessionMarker = sharedProxy.getString(SP_KEY_IS_FIRST_SESSION, "");
                if (TextUtils.isEmpty(firstSessionMarker)) {
                    SessionUtil.setNotFirstSession(false);
                    sharedProxy.setString(SP_KEY_IS_FIRST_SESSION, "1");
                } else {
                    SessionUtil.setNotFirstSession(true);
                }
            }
        } catch (Throwable e) {
            // Any failure, including building the processor, falls back to not first, which turns
            // off the switch in updateAdConfig.
            SessionUtil.setNotFirstSession(true);
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "init isNotFirstSession: " + SessionUtil.isNotFirstSession());
        }
    }

    /**
     * 切换到本地缓存的配置
     */
    public void updateAdConfig() {
        // The user tag data is captured on the calling thread before the work is posted to the
        // single background thread.
        AbUserTagData userTagData = AbUserTagManager.get().generaAbUserTagData();
        ThreadUtils.runOnSingleThread(() -> {
            try {
                // 1.判断是否不是首次session,否则return
                if (SessionUtil.isNotFirstSession()) {
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG, "isNotFirstSession，not updateMemoryConfig, just return");
                    }
                    return;
                }

                // 2.是否已经切换过了,否则return
                if (hasSwitchConfig) {
                    LogUtil.i(TAG, "has updateMemoryConfig, just return");
                    return;
                }

                // The flag is set before getAdConfigResult runs, so a fetch that throws is still
                // never retried; that exception is swallowed by the outer catch.
                hasSwitchConfig = true;

                // 3.获取config
                AdConfigResult newAdConfig = mLocalConfigProcessor.getAdConfigResult(userTagData);

                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "get newAdConfig success, strategy_id_list：" + newAdConfig.getAllStrategy());
                }

                ThreadUtils.runOnUiThread(() -> {
                    try {
                        // 判断配置是否发生变化
                        if (!DataRepository.get().updateConfig(newAdConfig, false)) {
                            LogUtil.i(TAG, "config not change, just return");
                            return;
                        }
                        MinovexMixer.get().setABTestTag();
                        Stats.statsCoreUpdate();
                        MinovexMixer.get().loadByUpdateConfig();
                        MinovexMixer.get().getRemotePrice();

                        LogUtil.i(TAG, "update newAdConfig success");
                    } catch (Throwable e) {
                        LogUtil.i(TAG, "update newAdConfig failed: " + e.getMessage());
                    }
                });

            } catch (Throwable e) {
            }
        });
    }


    public static MergeManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final MergeManager singleton = new MergeManager();
    }
}
