package com.applovin.mediation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MAX's segments of the user.
 */
public class MaxSegmentCollection {
    private final List<MaxSegment> mSegments;

    private MaxSegmentCollection(List<MaxSegment> segments) {
        mSegments = segments;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<MaxSegment> getSegments() {
        return mSegments;
    }

    @Override
    public String toString() {
        return mSegments.toString();
    }

    public static class Builder {
        private final List<MaxSegment> mSegments = new ArrayList<>();

        public Builder addSegment(MaxSegment segment) {
            mSegments.add(segment);
            return this;
        }

        public MaxSegmentCollection build() {
            return new MaxSegmentCollection(mSegments);
        }
    }
}
