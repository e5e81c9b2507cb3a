/*
 * Shows a SIM authentication tip as a full-width, wrap-height translucent dialog-style activity.
 * The launching intent supplies device_id, an ICCID under authStatus and an optional dialog type.
 * The OK button opens CloudServiceActivity on an authentication web page for that ICCID. The other
 * button either returns the device id as a result (type 1) or goes to the device list.
 */
package com.tg.app.activity.device.add;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.data.bean.DeviceSettingsInfo;

import java.lang.reflect.Method;

public class TipDialogActivity extends FragmentActivity {

    public static final String DIALOG_TYPE = "dialog_type";

    /**
     * Holds the ICCID passed by the launcher under the "authStatus" key; it becomes the iccid
     * query parameter of the web URL.
     */
    public String authStatus;
    public long deviceId;
    /**
     * 0 unless DIALOG_TYPE is set; SetDeviceNameFragment does not set it, so its launches take the
     * device-list branch.
     */
    public int dialogType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTransparent(this);
        deviceId = getIntent().getLongExtra("device_id", 0);
        authStatus = getIntent().getStringExtra("authStatus");
        dialogType = getIntent().getIntExtra(DIALOG_TYPE, 0);
        setContentView(com.tg.app.R.layout.layout_tip_dialog_content);
        // Applied after setContentView so the window spans the screen width and sizes its height
        // to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        makeActivityTranslucent(this);
        initView();
    }

    private void initView() {
        findViewById(com.tg.app.R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TipDialogActivity.this, CloudServiceActivity.class);
                DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
                // The settings info carries only the device id to the cloud service page.
                deviceSettingsInfo.deviceID = deviceId;
                intent.putExtra("key_weburl", "#/pages/authentication/unicom?iccid=" + authStatus);
                intent.putExtra("ext_cloud_service_type", 0);
                intent.putExtra("key_title", getString(R.string.web_auth_title));
                intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        TextView textView = findViewById(com.tg.app.R.id.text_cancel);
        // Type 1 relabels the cancel text, matching its click branch that returns a result instead
        // of opening the device list.
        if (dialogType == 1) {
            textView.setText(R.string.sim_auth_completed);
        }


        findViewById(com.tg.app.R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("ext_device_id", deviceId);
                    // The result only reaches a caller that started this activity for a result.
                    setResult(RESULT_OK, intent);
                } else {
                    ActivityHelper.gotoDeviceListPage(TipDialogActivity.this);
                }
                finish();
            }
        });
    }

    /**
     * Calls Activity's non-public getActivityOptions and convertToTranslucent by reflection,
     * passing a null listener and the activity's own options. The listener type is found by name
     * among Activity's nested classes, and the last match wins. Any failure is caught and printed,
     * leaving only the transparent window background set above.
     */
    private void makeActivityTranslucent(final Activity activity) {
        try {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity.getWindow().getDecorView().setBackground(null);
            Method method = Activity.class.getDeclaredMethod("getActivityOptions");
            method.setAccessible(true);

            Object options = method.invoke(activity);

            Class<?>[] classes = Activity.class.getDeclaredClasses();

            Class<?> cls = null;

            for (Class<?> c : classes) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    cls = c;
                }
            }


            method = Activity.class.getDeclaredMethod("convertToTranslucent", cls, ActivityOptions.class);
            method.setAccessible(true);

            method.invoke(activity, null, options);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
