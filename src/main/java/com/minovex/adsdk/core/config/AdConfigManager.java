/*
 * Resolves the SDK's ad configuration and hands it to an AdConfigResultListener, with one
 * process-wide instance reached through get(). init must run first, since getAdConfig reads the
 * stored init parameter and the AB helper built there. Without a secret key the local processor is
 * used directly; with one, the request is handed to AdRelyTaskManager, asks AlgorithmManager first
 * and falls back to the local processor when that returns no config. Successful results pass
 * through notifyGetAdConfigSuccess, which records the version code and flow-domain tag before
 * calling the listener; getRemoteAdConfig instead forwards the remote processor's result
 * unchanged.
 */
package com.minovex.adsdk.core.config;

import android.text.TextUtils;
import android.util.Pair;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.algorithm.AlgorithmManager;
import com.minovex.adsdk.common.AdRelyTaskManager;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.processor.IConfigProcessor;
import com.minovex.adsdk.core.config.processor.LocalConfigProcessor;
import com.minovex.adsdk.core.config.processor.RemoteConfigProcessor;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.utils.ConfigUtils;

public class AdConfigManager {

    public static final int CONFIG_TYPE_NORMAL = 1000;//普通版本
    public static final int CONFIG_TYPE_ALGORITHM_CONTROL = 1001;//调优实验版本-对照组
    public static final int CONFIG_TYPE_ALGORITHM_OTHER_ERROR = 1004;//调优实验版本-其他异常error
    public static final int CONFIG_TYPE_ALGORITHM_PARSE_ERROR = 1003;//调优实验版本-解析错误
    public static final int CONFIG_TYPE_ALGORITHM_NET_ERROR = 1002;//调优实验版本 -网络错误
    public static final int CONFIG_TYPE_ALGORITHM_EXPERIMENT = 2000;//调优实验版本-实验组

    private final String TAG = "ADSDK_" + AdConfigManager.class.getSimpleName();
    private AdInitParameter mInitParameter;
    /**
     * Volatile and written last in init, so a thread that reads true from isInit() also sees the
     * parameter and helper assigned before it.
     */
    private volatile boolean isInit;
    /**
     * Set only on the secret-key path, from the first element of AlgorithmManager's pair; until
     * then it keeps Java's default of 0, which matches none of the constants above.
     */
    private int mConfigType;
    private AbCenterHelper mAbCenterHelper;

    public interface AdConfigResultListener {
        void onSuccess(AdConfigResult result);

        void onFail(Throwable error);
    }

    private AdConfigManager() {
    }

    public void init(final AdInitParameter initParameter) {
        this.mInitParameter = initParameter;
        // Built once here and shared by every processor and by the AlgorithmManager call, so later
        // requests use the context and log flag given at init.
        mAbCenterHelper = new AbCenterHelper(initParameter.getContext(), AbCenterHelper.From.AD_SDK)
                .setShowLog(initParameter.isShowLog());
        isInit = true;
    }

    /**
     * 获取初始化配置
     */
    public void getAdConfig(AdConfigResultListener configResultListener) {
        // A null or empty secret key skips AlgorithmManager entirely and leaves mConfigType
        // unchanged.
        if (TextUtils.isEmpty(mInitParameter.getSecretKey())) {
            LogUtil.i(TAG, "getAdConfig no SecretKey, use normal config");
            // Tag data is generated on the calling thread and passed into the queued task.
            AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
            ThreadUtils.runOnSingleThread(() -> getLocalAdConfig(abUserTagData, configResultListener)
            );
            return;
        }
        // The work is handed to AdRelyTaskManager under the app-enter-front task key instead of
        // running directly; tag generation happens inside that task.
        AdRelyTaskManager.getInstance().dealTask("task_key_app_enter_front", () -> {
            AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
            ThreadUtils.runOnSingleThread(() -> {
                Pair<Integer, AdConfigResult> pair = AlgorithmManager.get()
                        .getAdConfigResult(mInitParameter, mAbCenterHelper, abUserTagData);
                // The type is stored even when the config is null and the local fallback runs, so
                // getConfigType reflects the algorithm outcome rather than the config actually
                // delivered.
                mConfigType = pair.first;
                AdConfigResult adConfigResult = pair.second;
                if (pair.second != null) {
                    notifyGetAdConfigSuccess(adConfigResult, configResultListener);
                } else {
                    getLocalAdConfig(abUserTagData, configResultListener);
                }
            });
        });
    }

    private void getLocalAdConfig(AbUserTagData abUserTagData, AdConfigResultListener adConfigResultListener) {
        // Wraps the caller's listener so a local success also goes through
        // notifyGetAdConfigSuccess, while a failure is forwarded unchanged and dropped when no
        // listener was given.
        getAdConfigResult(abUserTagData, new LocalConfigProcessor(mInitParameter, mAbCenterHelper), new AdConfigResultListener() {
            @Override
            public void onSuccess(AdConfigResult result) {
                notifyGetAdConfigSuccess(result, adConfigResultListener);
            }

            @Override
            public void onFail(Throwable error) {
                if (adConfigResultListener != null) {
                    adConfigResultListener.onFail(error);
                }
            }
        });
    }

    /**
     * These side effects run before the listener and whether or not one was given: the version
     * code goes to ConfigUtils and the flow-domain data becomes the AB user tag.
     */
    private void notifyGetAdConfigSuccess(AdConfigResult result, AdConfigResultListener configResultListener) {
        ConfigUtils.setAdVersionCode(result.getVersionCode());
        AbUserTagManager.get().setMoFlowDomainTag(result.getFlowDomainData());
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "final config flowDomain :" + result.getFlowDomainData());
        }
        if (configResultListener != null) {
            configResultListener.onSuccess(result);
        }
    }

    /**
     * 远端触发更新
     */
    public void getRemoteAdConfig(AdConfigResultListener configResultListener) {
        // In debug test-config mode the call returns without notifying the listener, so callers
        // must not wait for a callback.
        if (AdDebugManager.get().isTestAdConfig()) {
            LogUtil.i(TAG, "forceLocal not update adConfig");
            return;
        }
        AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
        ThreadUtils.runOnSingleThread(() -> {
            // The remote result reaches the listener directly, skipping notifyGetAdConfigSuccess,
            // so the version code and flow-domain tag are not updated on this path.
            getAdConfigResult(abUserTagData, new RemoteConfigProcessor(mInitParameter, mAbCenterHelper), configResultListener);
        });
    }

    /**
     * Shared by the local and remote paths: the processor's result goes to onSuccess and any
     * thrown Throwable to onFail, and a null listener means the outcome is ignored.
     */
    private void getAdConfigResult(AbUserTagData abUserTagData, IConfigProcessor configProcessor, AdConfigResultListener configResultListener) {
        try {
            AdConfigResult adConfigResult = configProcessor.getAdConfigResult(abUserTagData);
            if (configResultListener != null) {
                configResultListener.onSuccess(adConfigResult);
            }
        } catch (Throwable error) {
            if (configResultListener != null) {
                configResultListener.onFail(error);
            }
        }
    }

    public int getConfigType() {
        return mConfigType;
    }

    public boolean isInit() {
        return isInit;
    }

    public static AdConfigManager get() {
        return AdConfigManager.Holder.singleton;
    }

    /**
     * The instance is created through class initialization on the first get() call, which the JVM
     * runs once even under concurrent calls.
     */
    private static class Holder {
        private static final AdConfigManager singleton = new AdConfigManager();
    }
}
