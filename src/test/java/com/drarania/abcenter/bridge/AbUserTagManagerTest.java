/*
 * Checks that AbUserTagManager takes its tags from the user-tag SDK's singletons and tells
 * observers when that SDK updates. Callbacks are posted to the main looper, so the observed list
 * fills only after the looper is idled. The finally block puts both singletons back.
 */
package com.drarania.abcenter.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbUserTagManagerTest {

    @Test
    public void tagsFollowTheUserTagSdkAndChangesAreObserved() {
        List<AbUserTagData> changes = new ArrayList<>();
        AbUserTagManager.get().observeAbUserTagChange(changes::add);
        // Runs whatever the registration posted, so later entries in changes come from the update
        // below.
        shadowOf(Looper.getMainLooper()).idle();

        UserTagData.InnerTagData inner = UserTagDataManager.get().getUserTagData().getInnerTagData();
        try {
            inner.getLocalTagData().put("level", "7");
            inner.getPmFlowDomainData().put("pm_flow_domain", "normal");
            // generaAbUserTagData reads the edited local tags at once, without an update.
            assertEquals("7", AbUserTagManager.get().generaAbUserTagData().getAllTagData().get("level"));

            UserTagDataManager.get().update();
            shadowOf(Looper.getMainLooper()).idle();
            // Reads the last notification, because the list may also hold ones from before the
            // edit.
            AbUserTagData last = changes.get(changes.size() - 1);
            assertEquals("7", last.getAllTagData().get("level"));
            assertEquals("normal", last.getOriginPmFlowDomainData().get("pm_flow_domain"));
        } finally {
            // the user-tag singletons outlive this test
            inner.getLocalTagData().remove("level");
            inner.getPmFlowDomainData().remove("pm_flow_domain");
            // Updates again so observers see the restored tags.
            UserTagDataManager.get().update();
        }
    }
}
