package com.minovex.adsdk.core.config.model;

import android.util.Pair;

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

    /**
     * (key, values), as MAX's segment collection takes it.
     */
    public Pair<Integer, List<Integer>> toPair() {
        return new Pair<>(key, values);
    }

    public String getSegmentMsg() {
        return key + ":" + values;
    }
}
