/*
 * Keeps the latest remote v6 config as JSON in the SDK's SharedPreferences but stores no result.
 * Every hook recomputes through AbCenterHelper from whichever config calculate picks, so init and
 * the tag and group-id hooks differ only in the tags they pass. onRemoteConfigChange first
 * overwrites the saved config, then recomputes the same way.
 */
package com.minovex.abtest.business.result.provider.v6;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.result.provider.BaseAbResultProvider;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbUtil;

/**
 * v6 results, calculated each time from the saved remote config, or from the bundled one when
 * none is saved or the bundled one is newer (an app update).
 */
public class AbResultProviderV6 extends BaseAbResultProvider {
    /**
     * This key is written only by onRemoteConfigChange.
     */
    private static final String KEY_CONFIG = "v6_config";

    public AbResultProviderV6(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    @Override
    public AbResult init(AbUserTagData userTag) {
        return calculate(userTag);
    }

    @Override
    public AbResult onUserTagChange(AbUserTagData currentUserTag) {
        return calculate(currentUserTag);
    }

    /**
     * A config without v6 leaves the last result.
     */
    @Override
    public AbResult onRemoteConfigChange(AbTotalConfig currentConfig, AbUserTagData currentUserTag) {
        AbConfigV6 config = currentConfig == null ? null : currentConfig.getAbConfigV6();
        if (config == null) {
            return null;
        }
        // The config is saved before calculating, because calculate reads it back. apply updates
        // the in-memory preferences at once, so that read already sees it.
        AbUtil.getSp(getAbInitParams().getContext()).edit().putString(KEY_CONFIG, AbCenterUtil.toJsonString(config)).apply();
        return calculate(currentUserTag);
    }

    @Override
    public AbResult onGroupIdChange(AbUserTagData currentUserTag) {
        return calculate(currentUserTag);
    }

    private AbResult calculate(AbUserTagData userTag) {
        AbConfigV6 saved = AbConfigV6.getFromJson(AbUtil.getSp(getAbInitParams().getContext()).getString(KEY_CONFIG, null));
        AbConfigV6 bundled = AbUtil.getDefaultConfig(getAbInitParams()).getAbConfigV6();
        // Ties go to the saved config. With saved 12 and bundled 12 the saved one is used; with
        // saved 11 and bundled 12 the bundled one wins until a newer remote config arrives. When
        // neither exists, null is passed on.
        boolean useSaved = saved != null && (bundled == null || saved.getVersionCode() >= bundled.getVersionCode());
        return getAbCenterHelper().calculateAbResult(useSaved ? saved : bundled, userTag);
    }
}
