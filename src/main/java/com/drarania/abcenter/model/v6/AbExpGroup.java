package com.drarania.abcenter.model.v6;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A group of an experiment: its tag, its share (ratio) of the experiment, and the parameters it
 * sets. closed and dyeing_time are also set on the copy that a calculation returns.
 */
public class AbExpGroup {
    @SerializedName("group_tag")
    private String groupTag;
    private int ratio;
    @SerializedName("group_data")
    private Map<String, Object> groupData;
    private boolean closed;
    @SerializedName("dyeing_time")
    private String dyeingTime;

    public String getGroupTag() {
        return groupTag;
    }

    public int getRatio() {
        return ratio;
    }

    public Map<String, Object> getGroupData() {
        return groupData;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getDyeingTime() {
        return dyeingTime;
    }

    /**
     * A copy for a result, so the config's own group is never changed.
     */
    public AbExpGroup copy(boolean closed, String dyeingTime) {
        AbExpGroup group = new AbExpGroup();
        group.groupTag = groupTag;
        group.ratio = ratio;
        group.groupData = groupData;
        group.closed = this.closed || closed;
        group.dyeingTime = dyeingTime;
        return group;
    }
}
