/*
 * Holds the PM flow domain tags both in an in-memory map of the user tag data and in a
 * shared-preference store. init copies every persisted entry into the map, and setPmFlowDomainTag
 * replaces the contents of both stores together.
 */
package com.drarania.usertag.processor.inner;

import android.text.TextUtils;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.util.DataProcessUtils;

import java.util.Iterator;
import java.util.Map;

public class PmFlowDomainProcessor extends BaseUserTagProcessor {

    public PmFlowDomainProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        // 初始化PM主流程数据
        Map<String, ?> pmFlowDomainAll = getPmFlowDomainSharedProxy(parameter.getContext()).getAll();
        if (pmFlowDomainAll != null && !pmFlowDomainAll.isEmpty()) {
            Map<String, String> pmFlowDomainData = getUserTagData().getInnerTagData().getPmFlowDomainData();
            for (Map.Entry<String, ?> entry : pmFlowDomainAll.entrySet()) {
                // Values are converted with toString, so a stored integer 5 becomes "5" in the
                // map.
                pmFlowDomainData.put(entry.getKey(), entry.getValue().toString());
            }
        }
    }

    @Override
    public void setPmFlowDomainTag(Map<String, String> map) {
        SpManager.SharedProxy pmFlowDomainSp = getPmFlowDomainSharedProxy(LifeCycleManager.get().getApplication());
        Map<String, String> pmFlowDomainData = getUserTagData().getInnerTagData().getPmFlowDomainData();
        // Clearing happens before the input check, so passing null or an empty map wipes every
        // saved tag.
        pmFlowDomainSp.clear();
        pmFlowDomainData.clear();
        if (DataProcessUtils.isMapNullOrEmpty(map)) {
            return;
        }
        final Iterator<String> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // Empty keys and empty values are skipped, so {"a":"1","b":""} keeps only a=1 in both
            // stores.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = map.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            pmFlowDomainData.put(key, value);
            pmFlowDomainSp.setString(key, value);
        }
    }
}
