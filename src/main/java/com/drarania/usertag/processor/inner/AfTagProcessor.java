/*
 * Turns attribution data into tags and keeps the latest copy in the attribution preferences file.
 * At init it rebuilds AfData from that file and passes it to AfDataManager with false. setAfData
 * builds AfData from the incoming map, replaces the stored copy, sets the tags and then passes the
 * data on with true. The optimize goal comes from the campaign name, and the optimize model comes
 * from that goal.
 */
package com.drarania.usertag.processor.inner;

import android.content.Context;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.UserTagKey;
import com.drarania.usertag.af.AfData;
import com.drarania.usertag.af.AfDataManager;
import com.drarania.usertag.data.MediaSourceData;
import com.drarania.usertag.data.OptCateData;
import com.drarania.usertag.data.OptData;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribution tags: campaign, agency, media source, and the optimize goal and model read from the
 * campaign name.
 */
public class AfTagProcessor extends BaseUserTagProcessor {

    public AfTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    /**
     * The attribution data saved by the last setAfData, under the user-tag keys.
     */
    public static Map<String, String> getLocalAfData(Context context) {
        Map<String, String> map = new HashMap<>();
        // Every stored value is turned into text with toString, so the result maps String to
        // String whatever type was stored.
        for (Map.Entry<String, ?> entry : SpManager.getSharedProxy(context, SpManager.SP_AF).getAll().entrySet()) {
            map.put(entry.getKey(), entry.getValue().toString());
        }
        return map;
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        AfData afData = AfData.fromLocalMap(getLocalAfData(parameter.getContext()));
        AfDataManager.get().setAfData(afData, false);
        setTags(afData);
    }

    @Override
    public void setAfData(Map<String, String> map) {
        AfData afData = AfData.generate(map);
        // Uses the application context from LifeCycleManager, because this event carries no
        // context of its own.
        SpManager.SharedProxy sp = SpManager.getSharedProxy(LifeCycleManager.get().getApplication(), SpManager.SP_AF);
        // Clearing first keeps keys that are missing from the new data from surviving an earlier
        // call.
        sp.clear();
        for (Map.Entry<String, String> entry : afData.toLocalMap().entrySet()) {
            sp.setString(entry.getKey(), entry.getValue());
        }
        setTags(afData);
        // AfDataManager gets the data only after the tags have been set from it.
        AfDataManager.get().setAfData(afData, true);
    }

    private void setTags(AfData afData) {
        UserTagData.InnerTagData tagData = getUserTagData().getInnerTagData();
        tagData.setTag(UserTagKey.CAMPAIGN_ID, afData.getCampaignId());
        tagData.setTag(UserTagKey.CAMPAIGN_NAME, afData.getCampaignName());
        tagData.setTag(UserTagKey.AGENCY, afData.getAgency());
        tagData.setTag(UserTagKey.MEDIA_SOURCE, MediaSourceData.generate(afData.getMediaSource()));
        // The model is built from this OptData and not from the campaign name directly, so the
        // goal and the model always agree.
        OptData optData = OptData.generate(afData.getCampaignName());
        tagData.setTag(UserTagKey.OPTIMIZE_GOAL, optData);
        tagData.setTag(UserTagKey.OPTIMIZE_MODEL, OptCateData.generate(optData));
    }
}
