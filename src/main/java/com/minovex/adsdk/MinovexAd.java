package com.minovex.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.minovex.adsdk.algorithm.AdRecordManager;
import com.minovex.adsdk.algorithm.AlgorithmManager;
import com.minovex.adsdk.bridge.Uid2PluginManager;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.AdaptiveBannerUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.core.config.AdPriceManager;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.impression.AdRevenueManager;
import com.minovex.adsdk.merge.MergeManager;
import com.minovex.adsdk.utils.GDPRUtil;
import com.minovex.adsdk.utils.TimeAnchorUtils;

import java.util.UUID;

/**
 * Public static facade whose methods mostly delegate to singletons, so unused and access-level
 * warnings are suppressed.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MinovexAd extends BaseMinovexAd {

    private static final String TAG = "ADSDK_" + MinovexAd.class.getSimpleName();

    /**
     * SDK 初始化
     *
     * @param initParameter 配置参数
     * @param initListener  初始化监听器
     */
    public static void init(AdInitParameter initParameter, IInitListener initListener) {
        // Once config init is reported, later init calls return at once: their parameters are
        // ignored and initListener is never called.
        if (AdConfigManager.get().isInit()) {
            return;
        }
        // The time anchor starts before any setup so that markConfigParse later measures from this
        // point.
        TimeAnchorUtils.start();
        // Log and test flags are applied before any manager is initialised.
        setIsShowLog(initParameter.isShowLog());
        setIsTestMode(initParameter.isTestMode());
        AdLifecycleManager.get().init(initParameter.getContext());
        AdConfigManager.get().init(initParameter);
        AdPriceManager.get().init(initParameter);
        // The remaining setup runs only after the config result arrives, in either callback.
        AdConfigManager.get().getAdConfig(new AdConfigManager.AdConfigResultListener() {
            @Override
            public void onSuccess(AdConfigResult adConfig) {
                // The record store gets its context before expired data is cleaned from it.
                AdRecordManager.get().init(initParameter.getContext());
                AdRecordManager.get().cleanExpiredData();
                // The same algorithm flag from the config drives both the algorithm and merge
                // managers.
                AlgorithmManager.get().init(adConfig.isAlgorithmConfig());
                MergeManager.get().init(initParameter, adConfig.isAlgorithmConfig());
                // Marked after algorithm and merge setup, before GDPR and mixer init.
                TimeAnchorUtils.markConfigParse();
                GDPRUtil.init(initParameter.getContext());
                // initListener is handed to the mixer; this method never reports success itself.
                MinovexMixer.get().init(adConfig, initListener);
                Uid2PluginManager.init(initParameter.getContext());
            }

            @Override
            public void onFail(Throwable e) {
                // With a null listener the failure is neither reported nor recorded in stats,
                // because the stats call sits inside this check.
                if (initListener != null) {
                    // Both the stats event and the error callback run on the UI thread.
                    ThreadUtils.runOnUiThread(() -> {
                        // This may be null if the throwable carries no message.
                        String message = e.getMessage();
                        Stats.statsCoreInitError(0, message);
                        initListener.onError(AdError.AdsdkInitFail.createExtraMsgError(message));
                    });
                }
            }
        });
    }

    /**
     * 创建 showId
     *
     * @return showId
     */
    public static String createShowId() {
        // Each call gives a new random UUID string, used to pair a load with its show.
        return UUID.randomUUID().toString();
    }

    /**
     * 更新广告后台配置时，禁用指定页面
     *
     * @param activities Activity 数组
     */
    @SafeVarargs
    public static void disableUpdateAdConfigActivity(Class<? extends Activity>... activities) {
        AdLifecycleManager.get().addDisableUpdateAdConfigActivity(activities);
    }

    /**
     * 注册广告事件监听
     *
     * @param scene    场景
     * @param listener 监听器
     */
    public static void setADListener(String scene, IADListener listener) {
        MinovexMixer.get().registerListener(scene, listener);
    }

    /**
     * 加载广告
     *
     * @param scene 场景
     */
    public static void load(String scene) {
        MinovexMixer.get().load(scene);
    }

    /**
     * 广告是否已准备好
     *
     * @param scene  场景
     * @param unitId 广告位
     * @param showId 关联 load 跟 show 的关键字
     * @return 是否准备好
     */
    public static boolean isReady(String scene, String unitId, String showId) {
        // showId should be the same value later passed to show for this ad.
        return MinovexMixer.get().isReady(scene, unitId, showId);
    }

    /**
     * 该场景是否可以展示广告
     *
     * @param scene  场景
     * @param unitId 广告位
     * @return 是否可展示
     */
    public static boolean isValid(String scene, String unitId) {
        return MinovexMixer.get().isValid(scene, unitId);
    }

    /**
     * 获取该场景可展示的广告信息
     *
     * @param scene  场景
     * @param unitId 广告位
     * @return 广告信息
     */
    public static AdUnitInfo getValidAdInfo(String scene, String unitId) {
        return MinovexMixer.get().getValidAdInfo(scene, unitId);
    }

    /**
     * 展示
     *
     * @param scene  场景
     * @param unitId 广告位
     * @param showId 关联 load 跟 show 的关键字
     */
    public static void show(String scene, String unitId, String showId) {
        MinovexMixer.get().show(scene, unitId, showId);
    }

    /**
     * 展示指定场景的 Native 广告
     *
     * @param scene     场景
     * @param container 包裹 Native 广告的容器
     * @param unitId    广告位
     * @param showId    关联 load 跟 show 的关键字
     */
    public static void showNative(String scene, ViewGroup container, String unitId, String showId) {
        MinovexMixer.get().showNative(scene, container, unitId, showId);
    }

    /**
     * 展示指定场景的 Banner 广告
     *
     * @param scene     场景
     * @param container 包裹 Banner 广告的容器
     * @param unitId    广告位
     */
    public static void showBanner(String scene, ViewGroup container, String unitId) {
        MinovexMixer.get().showBanner(scene, container, unitId);
    }

    /**
     * 根据平台，修改对应的自渲染 Native 布局
     *
     * @param scene    场景
     * @param platform 平台
     * @param layoutId 布局 Id
     */
    public static void setLayoutResId(String scene, Platform platform, int layoutId) {
        MinovexMixer.get().setLayoutResId(scene, platform, layoutId);
    }

    /**
     * 设置 Banner 广告大小
     *
     * @param scene      场景
     * @param bannerSize Banner 广告大小
     */
    public static void setBannerSize(String scene, BannerSize bannerSize) {
        MinovexMixer.get().setBannerSize(scene, bannerSize);
    }

    /**
     * 注册广告展示监听器
     *
     * @param listener 监听器
     */
    public static void setAdImpressionListener(AdRevenueManager.AdImpressionListener listener) {
        AdRevenueManager.get().addAdImpressionListener(listener);
    }

    /**
     * 禁用 Banner 自适应
     */
    public static void disableAdaptiveBanner() {
        AdaptiveBannerUtil.disableAdaptiveBanner();
    }

    /**
     * 获取广告 abTest 相关的埋点标记
     *
     * @return abTestTag
     */
    public static String getAdAbTestTag() {
        return DataRepository.get().getABTestTag();
    }

    /**
     * 销毁广告
     *
     * @param scene 场景
     */
    public static void destroy(String scene) {
        MinovexMixer.get().destroy(scene);
    }

    /**
     * 是否需要静音广告
     *
     * @param isMute 是否静音
     */
    public static void muteAd(boolean isMute) {
        MinovexMixer.get().muteAd(isMute);
    }

    /**
     * pause 广告
     *
     * @param scene 场景
     */
    public static void pauseAd(String scene) {
        MinovexMixer.get().pauseAd(scene);
    }

    /**
     * resume 广告
     *
     * @param scene 场景
     */
    public static void resumeAd(String scene) {
        MinovexMixer.get().resumeAd(scene);
    }

    /**
     * 注册 Uid2
     *
     * @param context Context
     * @param token   token
     */
    public static void registerUid2(Context context, String token) {
        Uid2PluginManager.registerUid2(context, token);
    }

    /**
     * 动态更新广告配置
     */
    public static void updateAdConfig() {
        MinovexMixer.get().updateAdConfig();
    }
}
