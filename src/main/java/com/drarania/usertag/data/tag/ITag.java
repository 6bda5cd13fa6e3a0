package com.drarania.usertag.data.tag;

/**
 * A tag value of one user-tag key, for example DeviceRamTag.THREE_FOUR under "device_ram".
 */
public interface ITag {
    /**
     * The user-tag key (see UserTagKey) that this tag is a value of.
     */
    String getKey();

    /**
     * The tag's value as it stands in the user tags.
     */
    String getName();
}
