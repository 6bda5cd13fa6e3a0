/*
 * Collapses an OptData tag into one of three coarser categories, CPI, CPE or ROAS, and passes the
 * original value through unchanged.
 */
package com.drarania.usertag.data;

import com.drarania.usertag.data.tag.OptCateTag;

public class OptCateData extends BaseTagData<OptCateTag, String> {

    public OptCateData(OptCateTag tag) {
        super(tag, "");
    }

    public OptCateData(OptCateTag tag, String value) {
        super(tag, value);
    }

    public static OptCateData generate(OptData optData) {
        // The OptData tag must not be null, because switching on a null enum throws
        // NullPointerException; UNSET and any tag not listed fall to UNSET with an empty value.
        switch (optData.getTag()) {
            case CPI:
            case ONE_POINT_ZERO:
            case MAI:
                return new OptCateData(OptCateTag.CPI, optData.getValue());
            case TWO_POINT_FIVE:
            case CPE:
            case CEO:
                return new OptCateData(OptCateTag.CPE, optData.getValue());
            case THREE_POINT_ZERO:
            case ARO:
            case ROAS:
            case VO:
                return new OptCateData(OptCateTag.ROAS, optData.getValue());
            case UNSET:
            default:
                return new OptCateData(OptCateTag.UNSET);
        }
    }
}
