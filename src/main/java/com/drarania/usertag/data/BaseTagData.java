package com.drarania.usertag.data;

import com.drarania.usertag.data.tag.ITag;

/**
 * A tag with the value it was computed from, e.g. DeviceRamTag.THREE_FOUR with 3584 (MB).
 */
public class BaseTagData<T extends ITag, V> {
    private final T tag;
    private final V value;

    public BaseTagData(T tag, V value) {
        this.tag = tag;
        this.value = value;
    }

    public T getTag() {
        return tag;
    }

    public V getValue() {
        return value;
    }
}
