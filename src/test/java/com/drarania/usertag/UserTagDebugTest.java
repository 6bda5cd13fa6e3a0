/*
 * Drives the user-tag debug screen with Robolectric. openDebugView starts UserTagDebugActivity,
 * whose buttons change and restore the install time and the user id and feed fill and impression
 * eCPMs. Each action is checked through the live tags: living days follow the chosen install date,
 * pay_level follows the server answer for the user id, and the ad-value tags follow the typed
 * eCPMs.
 */
package com.drarania.usertag;

import static com.drarania.usertag.UserTagTestSupport.idle;
import static com.drarania.usertag.UserTagTestSupport.initUserTag;
import static com.drarania.usertag.UserTagTestSupport.tag;
import static com.drarania.usertag.UserTagTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarania.usertag.debug.UserTagDebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UserTagDebugTest {

    @Test
    public void debugScreenChangesAndRecoversInstallTimeAndUserId() throws Exception {
        Activity game = initUserTag();
        UserTagDispatcher.get().openDebugView(game);
        idle();
        // openDebugView only starts an intent, so the test builds the activity itself from that
        // intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UserTagDebugActivity.class.getName(), intent.getComponent().getClassName());
        UserTagDebugActivity debug = Robolectric.buildActivity(UserTagDebugActivity.class, intent).setup().get();
        TextView installTime = debug.findViewById(R.id.tv_installTime);
        TextView userId = debug.findViewById(R.id.tv_userId);
        assertEquals("当前未设置installTime", installTime.getText().toString());
        // Before any change the living days are 2, the same value a plain init gives.
        assertEquals(2, tag(UserTagKey.LIVING_DAYS));

        debug.findViewById(R.id.btn_change_installtime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set ten days back through the picker and confirmed with the positive button,
        // so LIVING_DAYS becomes 10, counted from the chosen date.
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
        picker.updateDate(tenDaysAgo.get(Calendar.YEAR), tenDaysAgo.get(Calendar.MONTH), tenDaysAgo.get(Calendar.DAY_OF_MONTH));
        picker.onClick(picker, DatePickerDialog.BUTTON_POSITIVE);
        assertTrue(installTime.getText().toString().startsWith("installTime："));
        assertEquals(10, tag(UserTagKey.LIVING_DAYS));
        // Recovering drops the override: the label returns to the not-set text and living days
        // return to 2.
        debug.findViewById(R.id.btn_recover_installtime).performClick();
        assertEquals("当前未设置installTime", installTime.getText().toString());
        assertEquals(2, tag(UserTagKey.LIVING_DAYS));

        debug.findViewById(R.id.btn_change_userId).performClick();
        // With the field empty, the button only shows a toast and changes nothing.
        assertEquals("请输入userId", ShadowToast.getTextOfLatestToast());
        ((EditText) debug.findViewById(R.id.edit_userId)).setText("payer_001");
        debug.findViewById(R.id.btn_change_userId).performClick();
        assertEquals("userId: payer_001", userId.getText().toString());
        // Changing the user id refetches the server tags asynchronously, so the test polls until
        // pay_level for payer_001 arrives; recovering polls the same way back to none.
        waitFor(() -> "high".equals(tag("pay_level")));
        assertEquals("high", tag("pay_level"));
        debug.findViewById(R.id.btn_recover_userId).performClick();
        assertEquals("当前未设置userId", userId.getText().toString());
        waitFor(() -> "none".equals(tag("pay_level")));
        assertEquals("none", tag("pay_level"));

        // eCPMs typed in; text that is no number is refused as empty text is
        debug.findViewById(R.id.btn_fill_ecpm).performClick();
        assertEquals("请输入ECPM", ShadowToast.getTextOfLatestToast());
        ((EditText) debug.findViewById(R.id.edit_fill_advalue)).setText(".");
        debug.findViewById(R.id.btn_fill_ecpm).performClick();
        // Three toasts so far: the empty userId, the empty eCPM and the dot, which shows that a
        // dot is refused with a toast as well.
        assertEquals(3, ShadowToast.shownToastCount());
        ((EditText) debug.findViewById(R.id.edit_fill_advalue)).setText("7");
        debug.findViewById(R.id.btn_fill_ecpm).performClick();
        ((EditText) debug.findViewById(R.id.edit_impression_advalue)).setText("25");
        debug.findViewById(R.id.btn_impression_ecpm).performClick();
        debug.findViewById(R.id.btn_facebook_impression_ecpm).performClick();
        idle();
        // A fill of 7 gives a dynamic value of 5-10, and the impression buttons after typing 25
        // give an ad_value of 20-50.
        assertEquals("5-10", tag(UserTagKey.DYNAMIC_AD_VALUE));
        assertEquals("20-50", tag(UserTagKey.AD_VALUE));
    }
}
