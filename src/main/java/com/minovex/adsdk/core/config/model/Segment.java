package com.minovex.adsdk.core.config.model;

import java.util.List;

/**
 * A MAX segment of an ad unit: a key and its values.
 */
public class Segment {
    private final int key;
    private final List<Integer> values;

    public Segment(int key, List<Integer> values) {
        this.key = key;
        this.values = values;
    }

    public String getSegmentMsg() {
        return key + ":" + values;
    }
}
