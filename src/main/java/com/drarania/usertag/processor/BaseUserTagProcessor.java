package com.drarania.usertag.processor;

import android.content.Context;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.bridge.UserTagAdData;
import com.drarania.usertag.manager.SpManager;

import java.util.Map;

/**
 * One source of user tags. UserTagProcessorManager hands every event to every processor; each
 * overrides the events that change its tags.
 */
public abstract class BaseUserTagProcessor {
    private final UserTagData userTagData;

    public BaseUserTagProcessor(UserTagData userTagData) {
        this.userTagData = userTagData;
    }

    protected UserTagData getUserTagData() {
        return userTagData;
    }

    protected SpManager.SharedProxy getPmFlowDomainSharedProxy(Context context) {
        return SpManager.getSharedProxy(context, SpManager.SP_PM_FLOW_DOMAIN);
    }

    public abstract void init(UserTagInitParameter parameter);

    public void setAfData(Map<String, String> afData) {
    }

    public void addLocalTag(String key, Object value) {
    }

    public void removeLocalTag(String key) {
    }

    public void setMoFlowDomainTag(Map<String, String> map) {
    }

    public void setPmFlowDomainTag(Map<String, String> map) {
    }

    public void onAdFill(UserTagAdData adData) {
    }

    public void onAdImpression(UserTagAdData adData) {
    }

    /**
     * An observed activity resumed: tags that change with time are due.
     */
    public void onActivityResumed() {
    }

    /**
     * The debug install time or user id changed.
     */
    public void onDebugChange() {
    }
}
