package com.pubmatic.sdk.common.models;

/**
 * Stand-in for an OpenWrap external user id: its source, id and agent type.
 */
public class POBExternalUserId {
    private final String mSource;
    private final String mId;
    private int mAtype;

    public POBExternalUserId(String source, String id) {
        mSource = source;
        mId = id;
    }

    public void setAtype(int atype) {
        mAtype = atype;
    }
}
