/*
 * Shows a device's detail screen (name, id, model and firmware version) built from three inputs
 * taken in onCreate: a DeviceItem, a DeviceSettingsInfo, and a Camera looked up with the settings
 * uuid. initView fills the name, id and model with fallbacks between those inputs and wires the
 * click handlers. When the model is missing, it is fetched through DeviceModelHelper and delivered
 * later to updateDeviceModel. setVersionInfo runs on every onResume, so the version text and the
 * update indicator refresh after returning from other screens, and a rename comes back through
 * onActivityResult into both the label and the camera's deviceName.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.tg.app.activity.ChangeDeviceNameActivity;
import com.tg.app.activity.DeviceUpdateActivity;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceModelHelper;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.DeviceModelBean;

public class DeviceInfoActivity extends BaseActivity {
    public static final String TAG = "DeviceInfoActivity";

    /**
     * Extra key used in both directions: the current name is sent to ChangeDeviceNameActivity
     * under it, and onActivityResult reads the new name back from it.
     */
    public static final String EXT_DEVICE_NAME = "ext_device_name";
    public static final String EXT_DEVICE_NAME_TYPE = "ext_device_name_type";

    public DeviceItem deviceItem;
    public DeviceSettingsInfo settingsInfo;
    public Camera camera;
    public TextView nameTv;
    public TextView versionTv;
    public TextView idTv;
    View versionlayout;
    TextView newtip;
    public String deviceNameType;
    public ViewGroup warrantyLayout;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_device_info);
        hideActionBar();
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceNameType = getIntent().getStringExtra(EXT_DEVICE_NAME_TYPE);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        // The camera is looked up by the settings uuid, so without settingsInfo it stays null,
        // which skips the camera name fallback, the camera uid id override and the rename handler.
        camera = settingsInfo == null ? null : DeviceSettingHelper.getSettingsCamera(deviceItem, settingsInfo.uuid);
        initView();
    }

    /**
     * Needs a non-null settingsInfo; initView calls it only in that case, and the fetched model
     * arrives asynchronously in updateDeviceModel.
     */
    public void deviceDetail() {
        DeviceModelHelper.getDeviceModel(settingsInfo.deviceID, this::updateDeviceModel);
    }


    @Override
    public void initView() {
        modifyToolBar(R.string.device_info);

        View back = findViewById(com.tg.app.R.id.back_toolbar);
        back.setOnClickListener(this::onBackClick);

        View idCopy = findViewById(com.tg.app.R.id.rel_device_info_id);
        idCopy.setOnClickListener(this::onIdCopyClick);

        View nameLayout = findViewById(com.tg.app.R.id.namelayout);

        nameTv = findViewById(com.tg.app.R.id.nametv);
        warrantyLayout = findViewById(com.tg.app.R.id.eWarrantyLayout);
        // The warranty row shows only for devices DeviceItemHelper.isCar accepts; otherwise it is
        // gone and its listener cannot be tapped.
        warrantyLayout.setVisibility(DeviceItemHelper.isCar(deviceItem) ? View.VISIBLE : View.GONE);

        warrantyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceInfoActivity.this, EWarrantyActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra(EXT_DEVICE_NAME_TYPE, DeviceHelper.getDeviceTypeName(deviceItem));
                // Uses request code 0 like the rename screen, and onActivityResult does not look
                // at requestCode, so an OK result with data from either screen is handled the same
                // way.
                startActivityForResult(intent, 0);
            }
        });


        TextView modetv = findViewById(com.tg.app.R.id.modetv);
        idTv = findViewById(com.tg.app.R.id.idtv);

        // A model already present in settingsInfo is shown directly; otherwise, when settingsInfo
        // exists, it is fetched and filled in later by updateDeviceModel.
        if (settingsInfo != null && !StringUtils.isEmpty(settingsInfo.mode)) {
            modetv.setText(settingsInfo.mode);
        } else if (settingsInfo != null) {
            deviceDetail();
        }

        View nameArrow = findViewById(com.tg.app.R.id.name_right_arrow);
        // The name comes from deviceItem.name, falling back to camera.deviceName only when that is
        // empty; with neither, the label ends up empty.
        String name;
        if (deviceItem != null) {
            name = deviceItem.name;
        } else {
            name = null;
        }
        if (TextUtils.isEmpty(name)) {
            if (camera != null) {
                name = camera.deviceName;
            }
        }
        nameTv.setText(name);

        // Id precedence: deviceItem.uuid, else settingsInfo.uuid; then, in local AP mode or while
        // the id is still empty, a non-empty camera.uid replaces it.
        String id;
        if (deviceItem != null) {
            id = deviceItem.uuid;
        } else {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            if (settingsInfo != null) {
                id = settingsInfo.uuid;
            }
        }
        if (CameraHub.getInstance().isEnableLocalApConnect() || TextUtils.isEmpty(id)) {
            if (camera != null && !TextUtils.isEmpty(camera.uid)) {
                id = camera.uid;
            }
            if (!TextUtils.isEmpty(id)) {
                // String.replace removes every occurrence of the AP name prefix, not just a
                // leading one; the stripped value is what the copy handler later puts on the
                // clipboard.
                id = id.replace(ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine(), "");
            }
        }
        idTv.setText(id);
        // With no camera neither branch runs, so the name row gets no click listener and the arrow
        // keeps its layout default; shared devices lose the drawable and arrow and cannot be
        // renamed.
        if (camera != null) {
            if (deviceItem != null && deviceItem.isShare()) {
                nameTv.setCompoundDrawables(null, null, null, null);
                nameArrow.setVisibility(View.GONE);
            } else {
                nameArrow.setVisibility(View.VISIBLE);
                nameLayout.setOnClickListener(this::onNameLayoutClick);
            }
        }

		// Lock bell devices hide the device type row and the view with id view, even if a model
		// was already shown or is still being fetched.
		if (settingsInfo != null && DeviceTypeHelper.isLockBell(settingsInfo.device_type)) {
			findViewById(com.tg.app.R.id.rl_device_type).setVisibility(View.GONE);
			findViewById(com.tg.app.R.id.view).setVisibility(View.GONE);
		}
	}

    /**
     * False when there is no deviceItem, so missing data is treated as not shared and the version
     * update UI is still set up.
     */
    public boolean isShared() {
        return deviceItem != null && deviceItem.isShare();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the name untouched; an OK result whose data lacks the name extra
        // clears the label.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null) {
            String deviceName = data.getStringExtra(EXT_DEVICE_NAME);
            nameTv.setText(deviceName);
            if (camera != null) {
                camera.deviceName = deviceName;
            }

        }
    }

    /**
     * Callback for DeviceModelHelper.getDeviceModel. gps_model is copied onto deviceItem whenever
     * both exist, even when the derived model is empty; an empty model hides the device type row,
     * otherwise it is shown and cached in deviceItem.mode.
     */
    public final void updateDeviceModel(DeviceModelBean bean) {
        TextView modeTv = findViewById(com.tg.app.R.id.modetv);
        if (bean != null && deviceItem != null) {
            deviceItem.gps_model = bean.gps_model;
        }
        String model = DeviceModelHelper.getModel(bean);
        if (StringUtils.isEmpty(model)) {
            findViewById(com.tg.app.R.id.rl_device_type).setVisibility(View.GONE);
        } else {
            modeTv.setText(model);
            if (deviceItem != null) {
                deviceItem.mode = model;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setVersionInfo();
    }

    /**
     * Also assigns newtip and versionlayout, which getDeviceVersion relies on, so this lookup must
     * come before that call. In local AP mode the version comes from settingsInfo, reparsed from
     * its version string when present; otherwise it comes from deviceItem, and the text is left
     * unchanged when deviceItem is null.
     */
    public void setVersionInfo() {
        boolean isEnableLocalApConnect = CameraHub.getInstance().isEnableLocalApConnect();
        TGLog.d(TAG, "isEnableLocalApConnect = " + isEnableLocalApConnect);
        newtip = findViewById(com.tg.app.R.id.newtip);
        versionlayout = findViewById(com.tg.app.R.id.versionlayout);
        versionTv = findViewById(com.tg.app.R.id.versiontv);
        if (isEnableLocalApConnect) {
            if (!TextUtils.isEmpty(settingsInfo.version)) {
                settingsInfo.current_version_code = StringUtils.getDeviceVersion(settingsInfo.version);
            }
            versionTv.setText(String.format(getString(R.string.hard_now_version), settingsInfo.current_version_code));
        } else {
            if (deviceItem != null) {
                versionTv.setText(String.format(getString(R.string.hard_now_version), deviceItem.current_version_code));
            }
        }
        // Shared devices get no update indicator or version click handler; cloud mode decides from
        // deviceItem.is_upgrade, while local AP mode attaches onVersionClick when a camera exists.
        if (!isShared()) {
            if (!isEnableLocalApConnect) {
                getDeviceVersion();
            } else {
                ImageView image = findViewById(com.tg.app.R.id.version_image);
                if (camera != null) {
                    if (!CameraHub.getInstance().isEnableLocalApConnect()) {
                        if (settingsInfo.online) {
                            newtip.setVisibility(settingsInfo.hasDeviceUpdate ? View.VISIBLE : View.GONE);
                            versionlayout.setClickable(settingsInfo.hasDeviceUpdate);
                            image.setVisibility(settingsInfo.hasDeviceUpdate ? View.VISIBLE : View.GONE);
                        }
                    }
                    // Attached whenever a camera exists; onVersionClick itself checks
                    // hasDeviceUpdate before opening the update screen.
                    versionlayout.setOnClickListener(this::onVersionClick);
                }
            }
        }
    }

    /**
     * Only is_upgrade == 1 shows the tip and image and opens the update screen on tap; any other
     * value hides both and marks the row not clickable. Does nothing without a deviceItem.
     */
    public void getDeviceVersion() {
        ImageView image = findViewById(com.tg.app.R.id.version_image);
        if (deviceItem != null) {
            if (deviceItem.is_upgrade == 1) {
                newtip.setVisibility(View.VISIBLE);
                versionlayout.setClickable(true);
                image.setVisibility(View.VISIBLE);
                versionlayout.setOnClickListener(this::onUpgradeClick);
            } else {
                newtip.setVisibility(View.GONE);
                versionlayout.setClickable(false);
                image.setVisibility(View.GONE);
            }
        }
    }

    private void onBackClick(View view) {
        finish();
    }


    private void onIdCopyClick(View view) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the id exactly as displayed, after the fallbacks and prefix stripping done in
        // initView.
        cm.setPrimaryClip(ClipData.newPlainText("text", idTv.getText().toString()));
        showToast(R.string.device_info_copy);
    }

    public final void onUpgradeClick(View view) {
        Intent intent = new Intent(this, DeviceUpdateActivity.class);
        intent.putExtra("settings_ext_device_info", settingsInfo);
        startActivity(intent);
    }

    public final void onVersionClick(View view) {
        if (settingsInfo.hasDeviceUpdate) {
            Intent intent = new Intent(this, DeviceUpdateActivity.class);
            intent.putExtra("settings_ext_device_info", settingsInfo);
            startActivity(intent);
        }
    }

    /**
     * Attached only for a non-shared device with a camera; the new name returns through
     * onActivityResult.
     */
    private void onNameLayoutClick(View view) {
        Intent intent = new Intent(this, ChangeDeviceNameActivity.class);
        intent.putExtra(EXT_DEVICE_NAME, camera.deviceName);
        intent.putExtra("ext_device_id", deviceItem.id);
        startActivityForResult(intent, 0);
    }

}
