/*
 * Maps a country code to the first CountryTag, in declaration order, whose name matches it, and
 * keeps the code itself as the value.
 */
package com.drarania.usertag.data;

import com.drarania.usertag.data.tag.CountryTag;
import com.drarania.usertag.util.DataProcessUtils;

public class CountryData extends BaseTagData<CountryTag, String> {
    public CountryData(CountryTag tag) {
        super(tag, "");
    }

    public CountryData(CountryTag tag, String value) {
        super(tag, value);
    }

    public static CountryData generate(String countryCode) {
        for (CountryTag countryTag : CountryTag.values()) {
            if (DataProcessUtils.equals(countryTag.getName(), countryCode)) {
                return new CountryData(countryTag, countryCode);
            }
        }
        // An unmatched code yields UNSET with an empty string, not the code.
        return new CountryData(CountryTag.UNSET);
    }
}
