/*
 * Debug screen that shows and overrides the install time and user id held by UserTagDebugManager,
 * and feeds typed eCPM values into its fill and impression hooks. onCreate binds the views,
 * renders the current override state, then wires each button. Every button that changes a setting
 * calls the matching update method afterwards, so the label reflects the singleton's state. An
 * install time of 0 and an empty user id both mean no override, and the recover buttons write
 * exactly those values.
 */
package com.drarania.usertag.debug;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drarania.usertag.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserTagDebugActivity extends AppCompatActivity {

    private TextView tvInstallTime;
    private TextView tvUserId;
    private EditText editFillAdValue;
    private EditText editImpressionAdValue;
    private EditText editUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tag_debug);

        findViewById(R.id.back_tv).setOnClickListener(v -> finish());
        tvInstallTime = findViewById(R.id.tv_installTime);
        tvUserId = findViewById(R.id.tv_userId);
        editFillAdValue = findViewById(R.id.edit_fill_advalue);
        editImpressionAdValue = findViewById(R.id.edit_impression_advalue);
        editUserId = findViewById(R.id.edit_userId);

        // The labels are filled once here from the manager's stored values, before any button can
        // change them.
        updateInstallTime();
        updateUserId();

        findViewById(R.id.btn_fill_ecpm).setOnClickListener(v -> onAdFillECPM());

        findViewById(R.id.btn_impression_ecpm).setOnClickListener(v -> onAdImpressionECPM());

        // This button shares the impression text field with the plain impression button; only the
        // flag passed to onAdImpression differs.
        findViewById(R.id.btn_facebook_impression_ecpm).setOnClickListener(v -> onFacebookAdImpressionECPM());

        findViewById(R.id.btn_change_installtime).setOnClickListener(v -> {
            // The dialog opens on today's date. Calendar months are zero-based, which matches what
            // DatePickerDialog expects and returns, so month values pass through without
            // adjustment.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (view, year1, month1, dayOfMonth) -> {
                        //将选中的日期设为installTime
                        Calendar calendar1 = Calendar.getInstance();
                        // Only year, month and day are set, so the time of day comes from the
                        // moment of selection; picking 5 March at 14:30 stores 5 March 14:30 local
                        // time.
                        calendar1.set(year1, month1, dayOfMonth);
                        UserTagDebugManager.get().setInstallTime(calendar1.getTimeInMillis());
                        updateInstallTime();
                    }, year, month, day);
            datePickerDialog.show();
        });

        findViewById(R.id.btn_recover_installtime).setOnClickListener(v -> {
            // updateInstallTime reads 0 as not set.
            UserTagDebugManager.get().setInstallTime(0);
            updateInstallTime();
        });

        findViewById(R.id.btn_change_userId).setOnClickListener(v -> {
            setUserId();
            updateUserId();
        });
        findViewById(R.id.btn_recover_userId).setOnClickListener(v -> {
            // updateUserId reads an empty user id as not set.
            UserTagDebugManager.get().setUserId("");
            updateUserId();
        });
    }

    private void updateInstallTime() {
        long installTime = UserTagDebugManager.get().getInstallTime();
        // Zero shows the not-set message; any other value is formatted as a local year-month-day
        // date.
        if (installTime == 0) {
            tvInstallTime.setText("当前未设置installTime");
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            tvInstallTime.setText("installTime：" + simpleDateFormat.format(new Date(installTime)));
        }
    }

    private void updateUserId() {
        String userId = UserTagDebugManager.get().getUserId();
        if (TextUtils.isEmpty(userId)) {
            tvUserId.setText("当前未设置userId");
        } else {
            tvUserId.setText("userId: " + userId);
        }
    }

    /**
     * Empty input only shows a toast and leaves the manager untouched.
     */
    private void onAdFillECPM() {
        String ecpm = editFillAdValue.getText().toString();
        if (TextUtils.isEmpty(ecpm)) {
            Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
        } else {
            // Text that parseDouble cannot read, such as ".", is refused as empty text is.
            try {
                UserTagDebugManager.get().onAdFill(Double.parseDouble(ecpm));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onAdImpressionECPM() {
        String ecpm = editImpressionAdValue.getText().toString();
        if (TextUtils.isEmpty(ecpm)) {
            Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Passing false here, and true in onFacebookAdImpressionECPM, is the only
                // difference between the two impression paths.
                UserTagDebugManager.get().onAdImpression(Double.parseDouble(ecpm), false);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onFacebookAdImpressionECPM() {
        String ecpm = editImpressionAdValue.getText().toString();
        if (TextUtils.isEmpty(ecpm)) {
            Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
        } else {
            try {
                UserTagDebugManager.get().onAdImpression(Double.parseDouble(ecpm), true);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Empty text is refused with a toast, so the change button never stores an empty id; clearing
     * is left to the recover button.
     */
    private void setUserId() {
        String userId = editUserId.getText().toString();
        if (TextUtils.isEmpty(userId)) {
            Toast.makeText(this, "请输入userId", Toast.LENGTH_SHORT).show();
        } else {
            UserTagDebugManager.get().setUserId(userId);
        }
    }
}
