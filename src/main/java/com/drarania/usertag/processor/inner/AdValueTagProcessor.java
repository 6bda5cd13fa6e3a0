/*
 * Keeps two ad-value tags built from interstitial eCPMs. The impression eCPMs are kept as a
 * running sum and a count, which give a mean, and the latest fill eCPM is stored as it is. Both
 * live in the ad-value preferences file. setTags rebuilds both tags from that file at init and
 * after each accepted event. Events whose eCPM is not a valid interstitial one change nothing.
 */
package com.drarania.usertag.processor.inner;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.UserTagKey;
import com.drarania.usertag.bridge.UserTagAdData;
import com.drarania.usertag.data.AdValueData;
import com.drarania.usertag.data.tag.AdValueTag;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;

/**
 * Ad value tags from interstitial eCPMs: ad_value from the mean of all impressions, the dynamic ad
 * value from the latest fill.
 */
public class AdValueTagProcessor extends BaseUserTagProcessor {
    /**
     * The sum is stored as a decimal string because SharedProxy has no double accessor.
     */
    private static final String KEY_IMPRESSION_SUM = "impression_ecpm_sum";
    private static final String KEY_IMPRESSION_COUNT = "impression_count";
    private static final String KEY_FILL_ECPM = "fill_ecpm";

    private SpManager.SharedProxy mSp;

    public AdValueTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        // mSp must be set here before any ad event arrives, since both event handlers use it.
        mSp = SpManager.getSharedProxy(parameter.getContext(), SpManager.SP_AD_VALUE);
        setTags();
    }

    @Override
    public void onAdFill(UserTagAdData adData) {
        if (!adData.isValidInterEcpm()) {
            return;
        }
        mSp.setString(KEY_FILL_ECPM, String.valueOf(adData.getEcpm()));
        setTags();
    }

    @Override
    public void onAdImpression(UserTagAdData adData) {
        if (!adData.isValidInterEcpm()) {
            return;
        }
        // Example: a stored sum of 3.5 with count 2 and an impression eCPM of 1.5 give a sum of
        // 5.0 and count 3, so the mean becomes 5.0 / 3 ≈ 1.67.
        mSp.setString(KEY_IMPRESSION_SUM, String.valueOf(getDouble(KEY_IMPRESSION_SUM) + adData.getEcpm()));
        mSp.setLong(KEY_IMPRESSION_COUNT, mSp.getLong(KEY_IMPRESSION_COUNT) + 1);
        setTags();
    }

    private void setTags() {
        long count = mSp.getLong(KEY_IMPRESSION_COUNT);
        UserTagData.InnerTagData tagData = getUserTagData().getInnerTagData();
        // With no impressions yet the tag is UNSET, which also keeps the division from using a
        // zero count.
        tagData.setTag(UserTagKey.AD_VALUE, count == 0 ? new AdValueData(AdValueTag.UNSET) : generate(getDouble(KEY_IMPRESSION_SUM) / count));
        String fillEcpm = mSp.getString(KEY_FILL_ECPM);
        tagData.setTag(UserTagKey.DYNAMIC_AD_VALUE, fillEcpm.isEmpty() ? new AdValueData(AdValueTag.UNSET) : generate(Double.parseDouble(fillEcpm)));
    }

    private static AdValueData generate(double ecpm) {
        return AdValueData.generate(AdValueTag.getName(ecpm), ecpm);
    }

    private double getDouble(String key) {
        String value = mSp.getString(key);
        // An absent key counts as 0, so the first impression starts the sum from zero.
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }
}
