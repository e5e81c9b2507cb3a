/*
 * Shows a device's name and ID from the intent and fetches the device's electronic warranty from
 * the backend by uuid. The active and expiry fields are first filled with "-" and replaced only
 * when the request succeeds. A status line appears only for two status codes. A result returned
 * from another activity can rename the device, both on screen and on the hub's camera object.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.EWarranty;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class EWarrantyActivity extends BaseActivity {

    public TextView deviceNameView, deviceIdView, activeTimeView, expireTimeView, warrantyStatusView;
    TextView newtip;
    public static final String TAG = "DeviceInfoActivity";
    public DeviceSettingsInfo settingsInfo;
    public DeviceItem deviceItem;
    public Camera camera;
    View versionlayout;
    public static final String EXT_DEVICE_NAME = "ext_device_name";
    public static final String EXT_DEVICE_NAME_TYPE = "ext_device_name_type";
    public String deviceNameType;

    private void onBackClick(View view) {
        finish();
    }

    public void getEWarranty() {
        // The request is made even without a device item, using uuid "0".
        String uuid = deviceItem == null ? "0" : deviceItem.uuid;
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        // The request runs on the io scheduler and results arrive on the main thread, so onSuccess
        // can set the views directly. Only success is handled here, and a null body leaves the "-"
        // placeholders.
        TGHttp.getInstance().getEWarranty(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EWarranty>() {
                    @Override
                    public void onSuccess(EWarranty eWarranty) {
                        TGLog.d("content = " + eWarranty);
                        if (eWarranty != null) {
                            activeTimeView.setText(String.format(getString(R.string.arranty_active_time), eWarranty.getActiveTime()));
                            expireTimeView.setText(String.format(getString(R.string.warranty_expire_time), eWarranty.getExpiredTime()));
                            // Status 1 shows the enabled text and 2 the expired text; any other
                            // value hides the line.
                            if (eWarranty.getWarrantyStatus() == 1 || eWarranty.getWarrantyStatus() == 2) {
                                warrantyStatusView.setVisibility(View.VISIBLE);
                                warrantyStatusView.setText(eWarranty.getWarrantyStatus() == 1 ? getString(R.string.warranty_enable) : getString(R.string.service_expired));
                            } else {
                                warrantyStatusView.setVisibility(View.GONE);
                            }

                        }
                    }
                });
    }

    public void initView() {
        modifyToolBar(R.string.e_warranty);
        findViewById(com.tg.app.R.id.back_toolbar).setOnClickListener(view -> onBackClick(view));
        deviceNameView = findViewById(com.tg.app.R.id.tvDeviceName);
        deviceIdView = findViewById(com.tg.app.R.id.devicetId);
        activeTimeView = findViewById(com.tg.app.R.id.activeTime);
        expireTimeView = findViewById(com.tg.app.R.id.expireTime);
        warrantyStatusView = findViewById(com.tg.app.R.id.warrantyStatus);

        // For lock bells the rl_device_type row and the element with id view are hidden, so
        // settingsInfo must already be read when this runs.
        if (settingsInfo != null && DeviceTypeHelper.isLockBell(settingsInfo.device_type)) {
            findViewById(com.tg.app.R.id.rl_device_type).setVisibility(View.GONE);
            findViewById(com.tg.app.R.id.view).setVisibility(View.GONE);
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_e_warranty);

        hideActionBar();
        // Intent extras are read before initView because initView needs settingsInfo. The camera
        // is looked up only when settings info is present.
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceNameType = getIntent().getStringExtra(EXT_DEVICE_NAME_TYPE);
        camera = settingsInfo == null ? null : CameraHub.getInstance().getCamera(settingsInfo.uuid);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");

        initView();
        if (deviceItem != null) {
            deviceNameView.setText(deviceItem.name);
            deviceIdView.setText(getString(R.string.camera_id) + ":" + deviceItem.uuid);
        }
        // Placeholders stay visible until the warranty request succeeds.
        activeTimeView.setText(String.format(getString(R.string.arranty_active_time), "-"));
        expireTimeView.setText(String.format(getString(R.string.warranty_expire_time), "-"));
        getEWarranty();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data renames the device from the ext_device_name extra; a
        // missing extra leaves the name view empty. The camera's deviceName is also updated when a
        // camera was found.
        if ((resultCode == Activity.RESULT_OK) && (data != null))
        {
            String s = data.getStringExtra("ext_device_name");
            deviceNameView.setText(s);
            if (this.camera != null) {
                this.camera.deviceName = s;
            }
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
