package com.minovex.abtest.business;

import android.os.Bundle;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

/**
 * The SDK's events to the analytics library.
 */
public class AbEventManager {

    /**
     * A result taken (init, account change): its tags, as the event properties abTestTag and
     * abTestAllTag hold them, its version and the group and tags it was calculated for.
     */
    public static void sendInitEvent(AbInitParams params, String dyeingTag, String allTag, long versionCode, AbUserTagData userTag) {
        Bundle bundle = new Bundle();
        bundle.putString("ab_test_tag", params.isDyeing() ? dyeingTag : allTag);
        bundle.putString("ab_test_all_tag", allTag);
        bundle.putLong("version_code", versionCode);
        bundle.putString("group_id", AbCenterUtil.getGroupId(params.getContext()));
        bundle.putString("user_tag", AbCenterUtil.toJsonString(userTag.getAllTagData()));
        send("abtest_init", bundle);
    }

    public static void sendDyeingEvent(String dyeingTag, String key) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", dyeingTag);
        bundle.putString("key", key);
        send("abtest_dyeing", bundle);
    }

    private static void send(String event, Bundle bundle) {
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("sendEvent: " + AbCenterAnalyzeUtil.getEventLog(event, bundle));
        }
        AbCenterAnalyzeUtil.sendEvent(event, bundle);
    }
}
