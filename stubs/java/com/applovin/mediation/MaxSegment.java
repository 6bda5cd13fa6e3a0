package com.applovin.mediation;

import java.util.List;

/**
 * Stand-in for a MAX segment: a key and its values.
 */
public class MaxSegment {
    private final int mKey;
    private final List<Integer> mValues;

    public MaxSegment(int key, List<Integer> values) {
        mKey = key;
        mValues = values;
    }

    @Override
    public String toString() {
        return mKey + ":" + mValues;
    }
}
