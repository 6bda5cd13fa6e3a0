package com.drarania.abcenter;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.v5.AbCalculatorV5;
import com.drarania.abcenter.calculate.v6.AbCalculatorV6;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterLogUtil;

import java.util.Map;

/**
 * Entry to the A/B engine for one SDK (its source). v5: flow domains and parameter sets
 * (AbFinalData); v6: AbResult. Keep-hitting marks are kept per source.
 */
public class AbCenterHelper {

    public enum From {
        ABTEST_SDK, AD_SDK
    }

    private final Context mContext;
    private final From mFrom;
    private boolean isDyeing;

    public AbCenterHelper(Context context, From from) {
        mContext = context;
        mFrom = from;
    }

    /**
     * With dyeing on, keep-hitting groups are kept once dyed (markKeepHittingDyeing); with it off,
     * as soon as they are hit.
     */
    public AbCenterHelper setDyeing(boolean dyeing) {
        isDyeing = dyeing;
        return this;
    }

    /**
     * The engine's log is shared by both SDKs, so either one can turn it on, and neither turns it off.
     */
    public AbCenterHelper setShowLog(boolean showLog) {
        if (showLog) {
            AbCenterLogUtil.setShowLog(true);
        }
        return this;
    }

    /**
     * v5 flow domains, e.g. {"mo_flow_domain": "normal"}; null when the config assigns none.
     */
    public Map<String, String> calculateFlowDomain(AbConfigV5 abConfig, AbUserTagData abUserTagData) {
        return new AbCalculatorV5(mContext, mFrom, abConfig).calculateFlowDomain(abConfig, abUserTagData);
    }

    /**
     * v5 parameter set for the given flow domains; never null (empty for a null config).
     */
    public AbFinalData calculateAbResult(AbConfigV5 abConfig, AbUserTagData abUserTagData, Map<String, String> flowDomainData) {
        return new AbCalculatorV5(mContext, mFrom, abConfig).calculateAbResult(abConfig, abUserTagData, flowDomainData);
    }

    /**
     * v5 parameter set with the flow domains the config itself assigns.
     */
    public AbFinalData calculateAbResult(AbConfigV5 abConfig, AbUserTagData abUserTagData) {
        return calculateAbResult(abConfig, abUserTagData, calculateFlowDomain(abConfig, abUserTagData));
    }

    public AbResult calculateAbResult(AbConfigV6 abConfig, AbUserTagData abUserTagData) {
        return new AbCalculatorV6(mContext, mFrom, isDyeing).calculateAbResult(abConfig, abUserTagData);
    }

    /**
     * Records that the app used parameter key of group groupTag. Only open v6 experiment groups
     * (VALID) are marked; v5 and strategy values (UNKNOWN) and closed groups are not.
     */
    public void markKeepHittingDyeing(String key, String groupTag, AbResult.AbGroupStatus groupStatus) {
        if (groupStatus != AbResult.AbGroupStatus.VALID) {
            return;
        }
        new AbCalculatorV6(mContext, mFrom, isDyeing).markKeepHittingDyeing(groupTag, key);
    }
}
