/*
 * Builds an ad value tag record by matching a tag name against AdValueTag.values() in declaration
 * order, keeping the eCPM as the value.
 */
package com.drarania.usertag.data;

import com.drarania.usertag.data.tag.AdValueTag;
import com.drarania.usertag.util.DataProcessUtils;

/**
 * 广告价值标签
 */
public class AdValueData extends BaseTagData<AdValueTag, Double> {

    public AdValueData(AdValueTag tag) {
        //未生成的值为0
        super(tag, 0d);
    }

    public AdValueData(AdValueTag tag, Double value) {
        super(tag, value);
    }

    public static AdValueData generate(String adValueTagStr, double ecpm) {
        for (AdValueTag adValueTag : AdValueTag.values()) {
            if (DataProcessUtils.equals(adValueTag.getName(), adValueTagStr)) {
                return new AdValueData(adValueTag, ecpm);
            }
        }
        // No name matched, so the eCPM is dropped and UNSET carries the default 0.
        return new AdValueData(AdValueTag.UNSET);
    }
}
