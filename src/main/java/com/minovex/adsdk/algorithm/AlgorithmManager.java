/*
 * Connects ad events and the app lifecycle to the rules held by AlgorithmControl.
 * getAdConfigResult picks the config source and stores the AlgorithmProcessor that updateAdConfig
 * later reuses, so it must run before any refresh. Fill, show and click events for interstitial,
 * rewarded and banner units go to AdRecordManager, and a show may trigger a refresh for its ad
 * type. When init ran with algorithm enabled, returning to the foreground can trigger a full
 * refresh, which fetches on the IO thread and applies on the UI thread.
 */
package com.minovex.adsdk.algorithm;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.MinovexMixer;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.ConfigTypeUtils;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.processor.AlgorithmProcessor;
import com.minovex.adsdk.core.config.remote.AlgorithmConfigLoader;
import com.minovex.adsdk.utils.PackageUtils;

import java.io.IOException;

import org.json.JSONException;

public class AlgorithmManager {

    private static final String TAG = "ADSDK_AlgorithmManager";
    /**
     * Set before the isAlgorithm check, so only the first init call counts, even if it passed
     * false.
     */
    private volatile boolean hasInit = false;
    private Boolean mIsLowRAMDevice = null;
    private AlgorithmProcessor mAlgorithmProcessor;

    private static class Holder {
        private static final AlgorithmManager singleton = new AlgorithmManager();
    }

    public static AlgorithmManager get() {
        return Holder.singleton;
    }

    private AlgorithmManager() {

    }

    public void init(boolean isAlgorithm) {
        if (hasInit) {
            return;
        }
        hasInit = true;
        if (!isAlgorithm) {
            return;
        }
        ConfigTypeUtils.setConfigType("algorithm");
        AppStatus.getInstance().addAppStatusListener(new AdLifecycleManager.SimpleActivityStatusListener() {
            // Starts at listener creation, so a foreground event with no earlier background event
            // measures from init.
            long backgroundTime = System.currentTimeMillis();

            @Override
            public void onBackground() {
                super.onBackground();
                backgroundTime = System.currentTimeMillis();
            }

            @Override
            public void onBackToForeground() {
                super.onBackToForeground();
                // In milliseconds; AlgorithmControl compares this against its duration in seconds
                // and clears its request counters when it fires.
                long foreTimeDiffer = System.currentTimeMillis() - backgroundTime;
                if (AlgorithmControl.get().shouldUpdateOnFg(foreTimeDiffer)) {
                    //更新所有的算法配置
                    AlgorithmManager.get().updateAdConfig(AlgorithmConfigLoader.AlgorithmConfigType.CONFIG_TYPE_ALL);
                }
            }
        });
    }

    public void addFilled(String placementId) {
        // Recording is skipped on devices where PackageUtils.getDeviceRAM reports under 2048,
        // evaluated once and cached.
        if (isLowRAMDevice()) {
            return;
        }
        AdUnit adUnit = getSupportAdUnit(placementId);
        if (adUnit == null) {
            return;
        }
        AdRecordManager.get().addFilled(adUnit);
    }

    private boolean isLowRAMDevice() {
        if (mIsLowRAMDevice == null) {
            mIsLowRAMDevice = PackageUtils.getDeviceRAM(AdLifecycleManager.get().getApplication()) < 2048;
        }
        return mIsLowRAMDevice;
    }

    public void addShownAndUpdateCfg(String placementId) {
        if (isLowRAMDevice()) {
            return;
        }
        AdUnit adUnit = getSupportAdUnit(placementId);
        if (adUnit == null) {
            return;
        }
        // The show is recorded before it is counted toward the threshold.
        AdRecordManager.get().addShown(adUnit);
        //更新算法配置
        AdType adType = adUnit.getPlacementAdType();
        if (AlgorithmControl.get().addShowToReqCondition(adType.getName())) {
            // Only the config for the shown unit's ad type is refreshed.
            updateAdConfig(AlgorithmConfigLoader.AlgorithmConfigType.getRequestAdType(adType));
        }
    }

    public void updateClickInfo(String placementId) {
        if (isLowRAMDevice()) {
            return;
        }
        AdUnit adUnit = getSupportAdUnit(placementId);
        if (adUnit == null) {
            return;
        }
        AdRecordManager.get().updateClickInfo(adUnit);
    }

    /**
     * 是否允许当前的展示
     */
    public boolean isPermitShow(String placementId) {
        // Missing ids and unknown units are allowed rather than blocked.
        if (TextUtils.isEmpty(placementId)) {
            return true;
        }
        AdUnit adUnit = DataRepository.get().getAdUnit(placementId);
        if (adUnit == null) {
            return true;
        }
        AdType pAdType = adUnit.getPlacementAdType();
        // Banners are never held back; only rewarded and interstitial shows consume shield counts,
        // and this check ignores device RAM.
        if (pAdType == AdType.REWARDED || pAdType == AdType.INTERSTITIAL) {
            return AlgorithmControl.get().calcShowTiming(pAdType.getName());
        }
        return true;
    }

    /*获取支持算法功能的AdUnit*/
    private AdUnit getSupportAdUnit(String placementId) {
        // Returns null for unknown ids and for ad types other than rewarded, interstitial and
        // banner, which makes the caller drop the event.
        AdUnit adUnit = DataRepository.get().getAdUnit(placementId);
        if (adUnit == null) {
            return null;
        }
        AdType pAdType = adUnit.getPlacementAdType();
        if (pAdType == AdType.REWARDED
            || pAdType == AdType.INTERSTITIAL
            || pAdType == AdType.BANNER) {
            return adUnit;
        }
        return null;
    }

    /*获取算法配置结果*/
    public Pair<Integer, AdConfigResult> getAdConfigResult(AdInitParameter parameter, AbCenterHelper abCenter, AbUserTagData abUserTagData) {
        // Each call replaces the stored processor; updateAdConfig uses whichever was stored last.
        mAlgorithmProcessor = new AlgorithmProcessor(parameter, abCenter);
        try {
            if (mAlgorithmProcessor.isAlgorithmDomain(abUserTagData)) {
                LogUtil.i(TAG, "flowDomain is algorithm");
                AdConfigResult adConfigResult = mAlgorithmProcessor.getAdConfigResult(abUserTagData);
                LogUtil.i(TAG, "get algorithm config success, use it to init");
                // Non-algorithm domains return CONFIG_TYPE_NORMAL with a null result, and each
                // error branch also returns null with its own type.
                return new Pair<>(AdConfigManager.CONFIG_TYPE_ALGORITHM_EXPERIMENT, adConfigResult);
            } else {
                LogUtil.i(TAG, "flowDomain is not algorithm, use operational config to init");
                return new Pair<>(AdConfigManager.CONFIG_TYPE_NORMAL, null);
            }
        } catch (Throwable e) {
            Log.d(TAG, "getConfigResult:", e);
            LogUtil.i(TAG, "flowDomain is algorithm, but get algorithm config error, use operational config to init");
            // Checked first, so when no algorithm config exists the type is
            // CONFIG_TYPE_ALGORITHM_CONTROL whatever the exception was.
            if (AlgorithmConfigLoader.isNoAlgorithmConfig()) {
                return new Pair<>(AdConfigManager.CONFIG_TYPE_ALGORITHM_CONTROL, null);
            }
            // Otherwise the exception class picks the type: IOException means network,
            // JSONException or IllegalArgumentException means parsing, and anything else falls
            // into other.
            if (e instanceof IOException) {
                return new Pair<>(AdConfigManager.CONFIG_TYPE_ALGORITHM_NET_ERROR, null);
            } else if (e instanceof JSONException
                || e instanceof IllegalArgumentException) {
                return new Pair<>(AdConfigManager.CONFIG_TYPE_ALGORITHM_PARSE_ERROR, null);
            } else {
                return new Pair<>(AdConfigManager.CONFIG_TYPE_ALGORITHM_OTHER_ERROR, null);
            }
        }
    }

    /*主动更新算法配置*/
    public void updateAdConfig(AlgorithmConfigLoader.AlgorithmConfigType configType) {
        //使用全新的AbUserTagData重新更新配置
        AbUserTagData newAbUserTagData = AbUserTagManager.get().generaAbUserTagData();
        // Tag data is generated on the calling thread before the IO task starts; if
        // mAlgorithmProcessor was never set or the fetch throws, the throwable is swallowed and
        // the current config stays in use.
        ThreadUtils.runOnIOThread(() -> {
            try {
                AdConfigResult newAdConfig = mAlgorithmProcessor.updateAdConfigResult(newAbUserTagData, configType);
                //在主线程更新配置
                ThreadUtils.runOnUiThread(() -> {
                    try {
                        // The repository is updated first, so the AB tag, stats and reload run
                        // after it holds the new config; a failure at any step logs it and skips
                        // the remaining steps.
                        DataRepository.get().updateConfig(newAdConfig, true);
                        MinovexMixer.get().setABTestTag();
                        Stats.statsCoreUpdate();
                        MinovexMixer.get().loadByUpdateConfig();
                        LogUtil.i(TAG, "update newAdConfig success");
                    } catch (Throwable throwable) {
                        LogUtil.i(TAG, "update newAdConfig failed: " + throwable.getMessage());
                    }
                });
            } catch (Throwable throwable) {
                //忽略掉异常，不影响原来配置的使用
            }
        });
    }
}
