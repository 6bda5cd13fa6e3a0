/*
 * Checks what one dispatcher init sets up. Device, app and country tags are filled and published
 * as the learnings_user_tags analytics property, and a second init is ignored. Resuming an
 * activity rereads the install time unless its class was excluded with addDisObserveActivity.
 */
package com.drarania.usertag;

import static com.drarania.usertag.UserTagTestSupport.idle;
import static com.drarania.usertag.UserTagTestSupport.initUserTag;
import static com.drarania.usertag.UserTagTestSupport.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.usertag.util.LogUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserTagInitTest {

    /**
     * An activity class used only to show that excluded activities are not observed.
     */
    static class HiddenActivity extends Activity {
    }

    @Test
    @SuppressWarnings("unchecked")
    public void initComputesDevicePublishesAndObserves() throws Exception {
        Activity activity = initUserTag();
        Map<String, Object> tags = UserTagDispatcher.get().getUserTagData().getAllTagData();
        for (String key : new String[]{UserTagKey.DEVICE_CATEGORY, UserTagKey.DEVICE_RESOLUTION_TYPE, UserTagKey.DEVICE_RAM,
                UserTagKey.DEVICE_LANGUAGE, UserTagKey.OS_VERSION, UserTagKey.APP_VERSION, UserTagKey.FIRST_APP_VERSION,
                UserTagKey.COUNTRY, UserTagKey.HAS_AD_IDENTIFY}) {
            // Each of these keys must be present and non-empty; the key is the assertion message,
            // so a failure names it.
            assertTrue(key, tags.get(key) != null && !tags.get(key).toString().isEmpty());
        }
        assertEquals(2, tag(UserTagKey.LIVING_DAYS));
        assertEquals("yes", tag(UserTagKey.HAS_AD_IDENTIFY));
        assertEquals("1.0.2", tag(UserTagKey.APP_VERSION));
        // The published property is JSON text of the same tags, so the RAM tag and pay_level equal
        // the live values.
        JSONObject published = new JSONObject(AnalyzeManager.getEventProperty("learnings_user_tags"));
        assertEquals(tag(UserTagKey.DEVICE_RAM), published.getString(UserTagKey.DEVICE_RAM));
        assertEquals("none", published.getString("pay_level"));

        // a second init is ignored
        UserTagDispatcher.get().init(new UserTagInitParameter(activity).setShowLog(true));
        // setShowLog(true) on the second init has no effect, which shows that its parameters were
        // not applied.
        assertFalse(LogUtils.isShowLog());

        // a resumed activity refreshes the install-time tags, unless it is left out
        long installTime = 1_000_000_000_000L;
        // Writes an install time straight into the usertag_debug preferences; commit is
        // synchronous, so the value is stored before any activity resumes.
        activity.getSharedPreferences("usertag_debug", Context.MODE_PRIVATE).edit().putLong("install_time", installTime).commit();
        UserTagDispatcher.get().addDisObserveActivity(new Class[]{HiddenActivity.class});
        idle();
        ActivityController<HiddenActivity> hidden = Robolectric.buildActivity(HiddenActivity.class).setup();
        idle();
        // Resuming the excluded HiddenActivity left FIRST_INSTALL_TIME unchanged.
        assertTrue(installTime != (Long) tag(UserTagKey.FIRST_INSTALL_TIME));
        // After the pause, resuming a plain Activity picks up the stored value.
        hidden.pause();
        Robolectric.buildActivity(Activity.class).setup();
        idle();
        assertEquals(installTime, tag(UserTagKey.FIRST_INSTALL_TIME));
    }
}
