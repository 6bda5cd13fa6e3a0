/*
 * Keeps the init parameters. When those parameters enable updating by account id, a new account id
 * becomes the stored group id, and the A/B results are recalculated on the single worker thread.
 * init must run before setAccountId, or the call is ignored.
 */
package com.minovex.abtest.business;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.result.AbResultManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

/**
 * With updateByAccountId, a new account id becomes the group id that every split hashes with, and
 * the results are calculated again for it.
 */
public class AbAccountIdManager {
    private AbInitParams mInitParams;

    public static AbAccountIdManager get() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final AbAccountIdManager instance = new AbAccountIdManager();
    }

    private AbAccountIdManager() {
    }

    public void init(AbInitParams initParams) {
        mInitParams = initParams;
    }

    public void setAccountId(Context context, String accountId, AbResultManager.AbParamsResultListener listener) {
        if (mInitParams == null || !mInitParams.isUpdateByAccountId()) {
            AbTestLog.log("setAccountId ignored, updateByAccountId is off");
            return;
        }
        // An empty id, or one equal to the current group id, changes nothing and starts no work.
        if (TextUtils.isEmpty(accountId) || accountId.equals(AbCenterUtil.getGroupId(context))) {
            return;
        }
        // The group id is written before the user-tag data is built and the recalculation is
        // queued, so both see the new id; the country argument is null.
        AbCenterUtil.setGroupIdAndCountry(context, accountId, null);
        AbUserTagData userTag = AbUserTagManager.get().generaAbUserTagData();
        // The user-tag data built just above, on the caller's thread, is what the recalculation on
        // the worker thread receives.
        AbThreadUtil.runOnSingleThread(() -> AbResultManager.get().getAbParamsResultByGroupIdChange(userTag, listener));
    }
}
