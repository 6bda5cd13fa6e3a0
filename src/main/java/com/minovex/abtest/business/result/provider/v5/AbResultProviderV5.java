/*
 * Builds v5 A/B parameter results. Each callback picks a processor to produce an AbFinalData, then
 * converts it into an AbResult keyed by parameter key. The processors are local config merge after
 * an app upgrade, user-tag change, stored result and remote config merge. init tries to return a
 * result and falls back to calculating from the default config. The other callbacks return null
 * when nothing needs recalculating or the calculation throws. Processors are created fresh per
 * call and share only the init params and helper held by the base class.
 */
package com.minovex.abtest.business.result.provider.v5;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.abtest.business.result.provider.BaseAbResultProvider;
import com.minovex.abtest.business.result.provider.v5.config.LocalConfigMergeProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.LocalResultProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.RemoteConfigMergeProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.UserTagAreaChangeProcessorV5;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * v5 参数集实现
 */

public class AbResultProviderV5 extends BaseAbResultProvider {

    public AbResultProviderV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    /**
     * 初始化获取参数集
     */
    @Override
    public AbResult init(AbUserTagData userTag) {
        AbTestLog.log("v5 初始化获取参数集");

        // 计算
        LocalConfigMergeProcessorV5 localConfigMergeProcessor = new LocalConfigMergeProcessorV5(getAbInitParams(), getAbCenterHelper());
        // Created before the try because both the stored-result branch and the fallback below use
        // it.
        LocalResultProcessorV5 localResultProcessor = new LocalResultProcessorV5(getAbInitParams(), getAbCenterHelper());
        UserTagAreaChangeProcessorV5 userTagAreaChangeProcessor = new UserTagAreaChangeProcessorV5(getAbInitParams(), getAbCenterHelper());

        AbFinalData finalData = null;

        try {
            // Precedence is a pending upgrade merge first, then a tag-area change, then the stored
            // result. markConfigMerge runs only after calculateAbResult returns, so if the
            // calculation throws, the merge is still pending on the next call.
            if (localConfigMergeProcessor.needMergeConfig()) {
                // 1、应用版本升级更新参数集
                finalData = localConfigMergeProcessor.calculateAbResult(userTag);

                // 记录更新废弃配置
                localConfigMergeProcessor.markConfigMerge();

                AbTestLog.log("v5 应用版本升级更新参数集");
            } else if (userTagAreaChangeProcessor.isConfigUserTagAreaChange(userTag)) {
                // 2、当前配置的用户标签参与计算的值发生了变化，需要更新参数集
                finalData = userTagAreaChangeProcessor.calculateAbResult(userTag);

                AbTestLog.log("v5 初始化用户标签发生变化，更新参数集");
            } else {
                // 3、直接读取之前保存的参数集
                finalData = localResultProcessor.getLocalAbResult();

                AbTestLog.log("v5 初始化直接读取之前保存的参数集");
            }
        } catch (Throwable e) {
        }

        // finalData is null when a processor returned null or when a step threw, since the catch
        // above discards the exception. The fallback sits outside the try, so an exception here
        // reaches the caller.
        if (null == finalData) {
            // 参数集获取失败时，直接读取默认配置来计算参数集
            finalData = localResultProcessor.calculateAbResult(userTag);

            AbTestLog.log("v5 初始化参数集获取失败，读取默认配置来计算参数集");
        }

        // If the fallback also produced null, getAbResult returns null.
        return getAbResult(finalData);
    }

    /**
     * 用户标签改变，最终结果改变时
     *
     * @param currentUserTag 最新用户信息
     */
    @Override
    public AbResult onUserTagChange(AbUserTagData currentUserTag) {
        AbTestLog.log("v5 标签变化时获取参数集");

        UserTagAreaChangeProcessorV5 userTagAreaChangeProcessor = new UserTagAreaChangeProcessorV5(getAbInitParams(), getAbCenterHelper());

        try {
            // Returns null when the tag fields the config uses did not change, or when the
            // calculation threw, which is logged.
            if (userTagAreaChangeProcessor.isConfigUserTagAreaChange(currentUserTag)) {
                // 用户标签参与变更的字段发生了修改
                if (AbTestLog.isShowLog()) {
                    // The guard skips building the message string, including the tag data's
                    // toString, when logging is off.
                    AbTestLog.log("v5 标签发生变化触发参数更新时用户标签: " + currentUserTag);
                }

                return getAbResult(userTagAreaChangeProcessor.calculateAbResult(currentUserTag));
            }
        } catch (Throwable e) {
            AbTestLog.log("v5 标签变化时计算参数集失败: " + e);
        }
        return null;
    }

    /**
     * 服务端配置变化
     *
     * @param currentConfig 总配置
     */
    @Override
    public AbResult onRemoteConfigChange(AbTotalConfig currentConfig, AbUserTagData currentUserTag) {
        AbTestLog.log("v5 AB测接口结果回调，获取参数集");

        try {
            RemoteConfigMergeProcessorV5 remoteConfigMergeProcessorV5 = new RemoteConfigMergeProcessorV5(getAbInitParams(), getAbCenterHelper());

            // Any exception is logged and yields null instead of propagating to the caller.
            return getAbResult(remoteConfigMergeProcessorV5.calculateAbResult(currentConfig, currentUserTag));
        } catch (Throwable e) {
            AbTestLog.log("v5 服务器配置合并计算参数集失败: " + e);
        }
        return null;
    }

    /**
     * groupId变化
     */
    @Override
    public AbResult onGroupIdChange(AbUserTagData currentUserTag) {
        AbTestLog.log("v5 groupId改变，获取参数集");

        try {
            LocalConfigMergeProcessorV5 localConfigMergeProcessor = new LocalConfigMergeProcessorV5(getAbInitParams(), getAbCenterHelper());
            // Recalculates only when a local config merge is pending; otherwise the method returns
            // null without touching stored state.
            if (localConfigMergeProcessor.needMergeConfig()) {
                // 应用版本升级更新参数集
                AbFinalData finalData = localConfigMergeProcessor.calculateAbResult(currentUserTag);
                // Marked after a successful calculation, in the same order as in init.
                localConfigMergeProcessor.markConfigMerge();

                return getAbResult(finalData);
            }
        } catch (Throwable e) {
            AbTestLog.log("v5 groupId改变时应用版本升级计算参数集失败: " + e);
        }
        return null;
    }

    /**
     * 转换
     */
    private AbResult getAbResult(AbFinalData abFinalData) {
        // Null input maps to a null result, which the callers return as is.
        if (null == abFinalData) {
            return null;
        }

        AbResult abResult = new AbResult();

        // The map is attached before it is filled, so the entries put below end up in the returned
        // result.
        HashMap<String, AbResult.AbResultData> allDataMap = new HashMap<>();
        abResult.setAllDataMap(allDataMap);

        // 1、策略参数集
        Map<String, Object> data = abFinalData.getData();
        if (!CheckUtil.isMapNullOrEmpty(data)) {
            for (String key : data.keySet()) {
                Object value = data.get(key);

                // Strategy entries with an empty key or a null value are dropped.
                if (!TextUtils.isEmpty(key) && null != value) {
                    AbResult.AbResultData abResultData = new AbResult.AbResultData();
                    abResultData.setKey(key);
                    abResultData.setValue(value);
                    abResultData.setType(AbResult.AbResultType.STRATEGY);
                    abResultData.setGroupStatus(AbResult.AbGroupStatus.UNKNOWN);

                    allDataMap.put(key, abResultData);
                }
            }
        }

        // 2、实验参数集
        Map<String, List<String>> abTestTagConf = abFinalData.getAbTestTagConf();
        if (!CheckUtil.isMapNullOrEmpty(abTestTagConf)) {
            // Experiment entries take their values from the same data map and overwrite any
            // strategy entry with that key. For example, data {a:1, b:2} with tag conf {"7":[a,
            // c]} gives a as EXP with tag "7", leaves b as STRATEGY and drops c. If a key is
            // listed under two tags, the tag iterated later wins, and that order depends on the
            // map implementation.
            for (String tagNum : abTestTagConf.keySet()) {
                List<String> keys = abTestTagConf.get(tagNum);

                if (!TextUtils.isEmpty(tagNum) && !CheckUtil.isListNullOrEmpty(keys)) {
                    for (String key : keys) {
                        // data may be null even when tag conf has entries, so the lookup is
                        // guarded and such keys are skipped.
                        Object value = data == null ? null : data.get(key);
                        if (null == value) {
                            continue;
                        }

                        AbResult.AbResultData abResultData = new AbResult.AbResultData();
                        abResultData.setTag(tagNum);
                        abResultData.setKey(key);
                        abResultData.setValue(value);
                        abResultData.setType(AbResult.AbResultType.EXP);
                        abResultData.setGroupStatus(AbResult.AbGroupStatus.UNKNOWN);

                        allDataMap.put(key, abResultData);
                    }
                }
            }
        }

        // 3、空实验tag
        abResult.setEmptyExpTagSet(abFinalData.getEmptyTestTagConf());

        // 4、服务端配置号
        abResult.setVersionCode(abFinalData.getVersionCode());

        // The empty-experiment tag set and version code are taken directly from the final data,
        // even when no parameter entries were added.
        return abResult;
    }
}
