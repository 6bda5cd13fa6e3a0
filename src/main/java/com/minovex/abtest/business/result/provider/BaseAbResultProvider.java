/*
 * Holds the init params and the shared AbCenterHelper that each config version's provider
 * calculates with, and subclasses read them through the getters. The four abstract hooks are the
 * moments a result may change: first init, a user-tag change, a newly fetched remote config and a
 * new group id. Each hook gets the current tags and returns that version's new result.
 */
package com.minovex.abtest.business.result.provider;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.model.AbInitParams;

/**
 * One config version's results for AbResultManager; a null result means "nothing new", and the
 * last one stays.
 */
public abstract class BaseAbResultProvider {
    private final AbInitParams mAbInitParams;
    private final AbCenterHelper mAbCenterHelper;

    public BaseAbResultProvider(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        mAbInitParams = abInitParams;
        mAbCenterHelper = abCenterHelper;
    }

    public AbInitParams getAbInitParams() {
        return mAbInitParams;
    }

    public AbCenterHelper getAbCenterHelper() {
        return mAbCenterHelper;
    }

    public abstract AbResult init(AbUserTagData userTag);

    public abstract AbResult onUserTagChange(AbUserTagData currentUserTag);

    public abstract AbResult onRemoteConfigChange(AbTotalConfig currentConfig, AbUserTagData currentUserTag);

    public abstract AbResult onGroupIdChange(AbUserTagData currentUserTag);
}
