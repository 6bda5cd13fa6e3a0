/*
 * Keeps the set of supported ad platforms, creates one adapter per platform by reflection, and
 * starts each adapter's init at most once. Platforms are added with addSupportPlatform, and
 * initAdapters then creates adapters for any platform not yet in the map. doInitAdapter passes
 * each adapter its network config plus an expanded map, and records failures in an error set that
 * isAdapterInitError reports. preInitPlatforms has an effect only after initAdapters has filled
 * the map; before that getLoadAdapter returns null and doInitAdapter ignores null. A single
 * instance is shared through the holder class.
 */
package com.minovex.adsdk.repository;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.core.config.model.NetworkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdapterRepository {

    private static final String TAG = "ADSDK_AdapterRepository";

    /**
     * Filled by addSupportPlatform; this is the set initAdapters iterates to decide which adapters
     * to create.
     */
    private final Set<Platform> mSupportPlatformSet = new HashSet<>();

    /**
     * The adapter is added before its init call, so later calls skip it even if the first attempt
     * threw or reported an error.
     */
    private final Set<Adapter> mAdapterInitSet = new HashSet<>(); //存放已执行初始化的adapter

    /**
     * 初始化错误的 adapter
     */
    private final Set<Adapter> mAdapterInitErrorSet = new HashSet<>();

    /**
     * 保留的所有反射创建的适配器对象的Map
     */
    private final Map<Platform, Adapter> mAdapterMap = new HashMap<>();

    private AdapterRepository() {
    }


    /**
     * Each call does nothing if that platform's adapter was not created, because doInitAdapter
     * returns on null.
     */
    public void preInitPlatforms() {
        doInitAdapter(getLoadAdapter(Platform.APPLOVINMAX));
        doInitAdapter(getLoadAdapter(Platform.MSP));
    }


    public static AdapterRepository get() {
        return Holder.singleton;
    }

    public void addSupportPlatform(Platform platform) {
        mSupportPlatformSet.add(platform);
    }


    public Set<Platform> getSupportPlatform() {
        // Returns the live set, so changes made by callers affect which platforms initAdapters
        // creates.
        return mSupportPlatformSet;
    }

    /**
     * Null when initAdapters has not run for this platform or when reflection failed.
     */
    public Adapter getLoadAdapter(Platform platform) {
        return mAdapterMap.get(platform);
    }


    public void initAdapters() {
        long start = System.currentTimeMillis();
        for (Platform supportPlatform : mSupportPlatformSet) {
            // Adapters that already exist are kept, so initAdapters can run again after more
            // platforms are added and will create only the new ones.
            if (mAdapterMap.containsKey(supportPlatform)) {
                continue;
            }
            Adapter adapter = reflectAdapterInstance(supportPlatform);
            if (adapter == null) {
                Log.e(TAG, "please Check whether the platform is connected: " + supportPlatform);
                continue;
            }
            mAdapterMap.put(supportPlatform, adapter);
        }

        // The logged size is the number of supported platforms, not the number of adapters
        // created.
        LogUtil.i(TAG, "reflect all platform use total  :" + (System.currentTimeMillis() - start) + " init over size: " + mSupportPlatformSet.size());
    }

    public void doInitAdapter(Adapter adapter) {
        try {
            // Membership depends on Adapter's equals and hashCode.
            if (adapter == null || mAdapterInitSet.contains(adapter)) {
                return;
            }
            mAdapterInitSet.add(adapter);
            final long start = System.currentTimeMillis();
            Log.d(TAG, "doInitAdapter : " + adapter.getPlatform());

            NetworkConfig networkConfig = DataRepository.get().getNetworkConfig(adapter.getPlatform());
            // The listener may be called after this method returns. onSuccess removes the adapter
            // from the error set, so a later success clears an earlier error.
            adapter.init(AdLifecycleManager.get().getApplication(), networkConfig.getAppId(), getConfigExpandMap(networkConfig), new IInitListener() {
                @Override
                public void onSuccess() {
                    mAdapterInitErrorSet.remove(adapter);
                }

                @Override
                public void onError(AdError error) {
                    Stats.statsAdapterInitError(adapter.getPlatform(), error.getCode() + "", error.getErrorMessage());
                    mAdapterInitErrorSet.add(adapter);
                }
            });

            // This measures only the synchronous part of the init call, not the time until the
            // listener fires. Math.abs keeps the value positive if the clock moves backwards.
            final long duration = Math.abs(System.currentTimeMillis() - start);
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "adapter init Platform : " + adapter.getPlatform() + "  duration : " + duration);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Errors thrown during setup land here too, such as a missing network config, and mark
            // the adapter as failed without any retry.
            mAdapterInitErrorSet.add(adapter);
            LogUtil.w(TAG, "doInitAdapter() exception = " + throwable.toString());
        }
    }

    private Map<String, Object> getConfigExpandMap(NetworkConfig networkConfig) {
        // Starts from the network config's own map and adds the SDK-wide keys below to it.
        Map<String, Object> map = networkConfig.toMap();
        String appKey = DataRepository.get().getAttachPlatformAppId(Platform.APS);
        if (!TextUtils.isEmpty(appKey)) {
            // The APS key is added only when its app id is non-empty.
            map.put("apsAppKey", appKey);
        }

        // The ad unit ids and segments always come from APPLOVINMAX, whichever adapter is being
        // initialized.
        Pair<List<String>, List<Pair<Integer, List<Integer>>>> listPair = DataRepository.get().getAllAdUnitIdsAndSegments(Platform.APPLOVINMAX);
        map.put("allAdUnitIds", listPair.first);
        map.put("allSegments", listPair.second);

        List<PlacementAdUnit> splashPlacementAdUnits = DataRepository.get().getPlacementAdUnitByType(AdType.SPLASH);
        List<String> b2bAdUnitIds = new ArrayList<>();
        // Flattens every splash placement's ad unit ids into one list. For example, placements
        // with units [a, b] and [c] give [a, b, c].
        for (PlacementAdUnit splashPlacementAdUnit : splashPlacementAdUnits) {
            for (AdUnit adUnit : splashPlacementAdUnit.getAdUnits()) {
                b2bAdUnitIds.add(adUnit.getAdUnitId());
            }
        }
        map.put("disable_b2b_ad_unit_ids", b2bAdUnitIds);
        return map;
    }

    /**
     * adapter 是否是初始化错误的
     */
    public boolean isAdapterInitError(Adapter adapter) {
        return mAdapterInitErrorSet.contains(adapter);
    }

    /**
     * Returns null for a platform not listed in the switch, or when the class is missing or cannot
     * be instantiated; the exception is printed and not rethrown.
     */
    public Adapter reflectAdapterInstance(Platform platform) {
        Adapter adapter = null;
        try {
            switch (platform) {
                case APPLOVINMAX:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.applovinmax." + "MaxAdapter").newInstance();
                    break;
                case PANGLE:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.pangle." + "PangleAdapter").newInstance();
                    break;
                case MSP:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.msp." + "MspAdapter").newInstance();
                    break;
                case MINTEGRAL:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.mintegral." + "MintegralAdapter").newInstance();
                    break;
                case INMOBI:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.inmobi." + "InmobiAdapter").newInstance();
                    break;
                case BIDMACHINE:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.bidmachine." + "BidMachineAdapter").newInstance();
                    break;
                case BIGO:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.bigo." + "BigoAdapter").newInstance();
                    break;
                case ADMOB:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.admob." + "AdmobAdapter").newInstance();
                    break;
                case PUBMATIC:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.pubmatic." + "PubmaticAdapter").newInstance();
                    break;
                case MATICOO:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.maticoo." + "MaticooAdapter").newInstance();
                    break;
                case WEBEYE:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.webeye.WebeyeAdapter").newInstance();
                    break;
                case XIAOMI:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.xiaomi." + "XiaoMiAdapter").newInstance();
                    break;
                case FYBER:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.fyber." + "FyberAdapter").newInstance();
                    break;
                default:
                    break;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return adapter;
    }


    private static class Holder {
        private static final AdapterRepository singleton = new AdapterRepository();
    }


}
