package com.minovex.adsdk.core;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ids that tie ad events together: the session id, each unit's current request id and show
 * time, and each placement's position in the game with its show id.
 */
public class StatsIdStore {
    private final String mSid = UUID.randomUUID().toString();
    private final Map<String, String> mRequestIdMap = new ConcurrentHashMap<>();
    private final Map<String, Long> mShowTimestampMap = new ConcurrentHashMap<>();
    private final Map<String, String> mPositionMap = new ConcurrentHashMap<>();
    private final Map<String, String> mShowIdMap = new ConcurrentHashMap<>();

    public static StatsIdStore get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final StatsIdStore singleton = new StatsIdStore();
    }

    private StatsIdStore() {
    }

    public String getSid() {
        return mSid;
    }

    /**
     * Each load of a unit gets a new request id.
     */
    public String createRequestId(String adUnitId) {
        String requestId = UUID.randomUUID().toString();
        mRequestIdMap.put(adUnitId, requestId);
        return requestId;
    }

    public String getRequestId(String adUnitId) {
        String requestId = mRequestIdMap.get(adUnitId);
        return requestId == null ? Stats.VOID_STR : requestId;
    }

    public void setShowTimestamp(String adUnitId, long timestamp) {
        mShowTimestampMap.put(adUnitId, timestamp);
    }

    /**
     * -1 when the unit has not been shown.
     */
    public long getShowTimestamp(String adUnitId) {
        Long timestamp = mShowTimestampMap.get(adUnitId);
        return timestamp == null ? -1 : timestamp;
    }

    public void updatePositionAndShowId(String placementId, String position, String showId) {
        position = position == null ? Stats.VOID_STR : position;
        mPositionMap.put(placementId, position);
        mShowIdMap.put(placementId + "_" + position, showId == null ? Stats.VOID_STR : showId);
    }

    public String getPosition(String placementId) {
        String position = mPositionMap.get(placementId);
        return position == null ? Stats.VOID_STR : position;
    }

    public String getShowId(String placementId, String position) {
        String showId = mShowIdMap.get(placementId + "_" + position);
        return showId == null ? Stats.VOID_STR : showId;
    }
}
