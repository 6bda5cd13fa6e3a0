package com.drarania.abcenter.bridge;

import com.drarania.abcenter.util.AbCenterLogUtil;
import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagDispatcher;
import com.drarania.usertag.UserTagUpdateListener;

import java.util.Map;

/**
 * The A/B engine's link to the user-tag SDK: tag snapshots, tag changes, and the flow domains it
 * saves back as tags (mo: ad SDK, pm: A/B SDK).
 */
public class AbUserTagManager {

    public interface AbUserTagChangeListener {
        void onChange(AbUserTagData abUserTagData);
    }

    public static AbUserTagManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AbUserTagManager singleton = new AbUserTagManager();
    }

    private AbUserTagManager() {
    }

    /**
     * The current tags; empty data when the user-tag SDK has none (e.g. not initialised).
     */
    public AbUserTagData generaAbUserTagData() {
        try {
            return toAbUserTagData(UserTagDispatcher.get().getUserTagData());
        } catch (Throwable t) {
            AbCenterLogUtil.log("generaAbUserTagData failed: " + t);
            return new AbUserTagData();
        }
    }

    /**
     * Calls back (on the thread the user-tag SDK notifies on) with a new snapshot on each change.
     */
    public void observeAbUserTagChange(AbUserTagChangeListener listener) {
        if (listener == null) {
            return;
        }
        UserTagDispatcher.get().addUserTagUpdateListener(new UserTagUpdateListener() {
            @Override
            public void onUpdate(UserTagData userTagData) {
                listener.onChange(toAbUserTagData(userTagData));
            }
        });
    }

    public void setMoFlowDomainTag(Map<String, String> moFlowDomainData) {
        UserTagDispatcher.get().setMoFlowDomainTag(moFlowDomainData);
    }

    public void setPmFlowDomainTag(Map<String, String> pmFlowDomainData) {
        UserTagDispatcher.get().setPmFlowDomainTag(pmFlowDomainData);
    }

    private static AbUserTagData toAbUserTagData(UserTagData data) {
        if (data == null) {
            return new AbUserTagData();
        }
        return new AbUserTagData()
                .setOriginAllTagData(data.getAllTagData())
                .setOriginTagData(data.getOriginTagData())
                .setMoFlowDomainData(data.getMoFlowDomainData())
                .setPmFlowDomainData(data.getPmFlowDomainData())
                .setFirstAppVersion(data.getFirstAppVersion())
                .setDeviceCategory(data.getDeviceCategory())
                .setDeviceRam(data.getDeviceRam())
                .setFirstInstallTime(data.getFirstInstallTime());
    }
}
