/*
 * Keeps the MO flow-domain tags in memory and in the MO flow-domain preferences file. init loads
 * every stored entry into the in-memory map as a string. setMoFlowDomainTag replaces both stores
 * with the new map.
 */
package com.drarania.usertag.processor.inner;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.util.DataProcessUtils;

import java.util.Map;

/**
 * The MO flow-domain tags, kept as PmFlowDomainProcessor keeps the PM ones.
 */
public class MoFlowDomainProcessor extends BaseUserTagProcessor {

    public MoFlowDomainProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        for (Map.Entry<String, ?> entry : SpManager.getSharedProxy(parameter.getContext(), SpManager.SP_MO_FLOW_DOMAIN).getAll().entrySet()) {
            // Values go through toString, so the in-memory map holds only strings.
            getUserTagData().getInnerTagData().getMoFlowDomainData().put(entry.getKey(), entry.getValue().toString());
        }
    }

    /**
     * Replaces the tags on disk and in memory; entries with an empty key or value are dropped.
     */
    @Override
    public void setMoFlowDomainTag(Map<String, String> map) {
        SpManager.SharedProxy sp = SpManager.getSharedProxy(LifeCycleManager.get().getApplication(), SpManager.SP_MO_FLOW_DOMAIN);
        Map<String, String> moFlowDomainData = getUserTagData().getInnerTagData().getMoFlowDomainData();
        // Both stores are cleared before the null-or-empty check, so passing null or an empty map
        // removes every tag.
        sp.clear();
        moFlowDomainData.clear();
        if (DataProcessUtils.isMapNullOrEmpty(map)) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Example: {a=1, b=""} keeps only a. The same entries go to memory and to disk, so the
            // two match again after the next init.
            if (!DataProcessUtils.isEmpty(entry.getKey()) && !DataProcessUtils.isEmpty(entry.getValue())) {
                moFlowDomainData.put(entry.getKey(), entry.getValue());
                sp.setString(entry.getKey(), entry.getValue());
            }
        }
    }
}
