/*
 * Country values under the country key. getName gives the upper-case code as it stands in the user
 * tags, and UNSET gives "unset".
 */
package com.drarania.usertag.data.tag;

import com.drarania.usertag.UserTagKey;

/**
 * 国家 (ISO codes in upper case)
 */
public enum CountryTag implements ITag {
    US("US"),
    CA("CA"),
    GB("GB"),
    DE("DE"),
    FR("FR"),
    JP("JP"),
    KR("KR"),
    AU("AU"),
    TW("TW"),
    HK("HK"),
    BR("BR"),
    IN("IN"),
    /**
     * UNSET is the value of the country key when no listed country applies.
     */
    UNSET("unset");

    private final String name;

    CountryTag(String name) {
        this.name = name;
    }

    @Override
    public String getKey() {
        return UserTagKey.COUNTRY;
    }

    @Override
    public String getName() {
        return name;
    }
}
