/*
 * Derives an optimization tag from a campaign name by testing each OptTag name, in declaration
 * order, with DataProcessUtils.contains; the first hit wins and keeps the whole campaign name as
 * the value.
 */
package com.drarania.usertag.data;

import com.drarania.usertag.data.tag.OptTag;
import com.drarania.usertag.util.DataProcessUtils;

/**
 * 优化事件标签
 */
public class OptData extends BaseTagData<OptTag, String> {
    public OptData(OptTag tag) {
        super(tag, "");
    }

    public OptData(OptTag tag, String value) {
        super(tag, value);
    }

    public static OptData generate(String affCampaignName) {
        for(OptTag optTag : OptTag.values()){
            if(DataProcessUtils.contains(affCampaignName, optTag.getName())){
                return new OptData(optTag, affCampaignName);
            }
        }
        return new OptData(OptTag.UNSET);
    }
}
