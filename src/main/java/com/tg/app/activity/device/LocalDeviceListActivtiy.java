/*
 * Shows a local device list fragment and keeps it informed about location permission. onCreate
 * attaches the fragment synchronously, then checks fine and coarse location through PermissionUtil
 * with request code 999 and passes that check's result to the fragment 300 ms later on the UI
 * thread. When the system returns a result for code 999, the fragment receives true or false
 * again, and a denial may also show a dialog pointing to settings. Each restart turns off
 * CameraHub's local AP connect and notifies the fragment.
 */
package com.tg.app.activity.device;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.device.list.LocalDeviceListFragment;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGLog;

public class LocalDeviceListActivtiy extends BaseActivity {

    public static final String TAG = "LocalDeviceListActivtiy";

    /**
     * Created in onCreate; the permission paths use it directly, while onRestart checks it for
     * null first.
     */
    public LocalDeviceListFragment localDeviceListFragment;

    @Override
    public void initView() {

    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of using the default back handling.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        this.requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTransparent(this);
        hideActionBar();
        setContentView(R.layout.activity_brirolin_local_device_list_container);

        localDeviceListFragment = new LocalDeviceListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.child_container, localDeviceListFragment);
        // commitNow attaches the fragment immediately, so it already exists when the delayed
        // permission result is delivered to it.
        transaction.commitNow();
        requestLocationPermission();
    }

    /**
     * Both location permissions are checked together; request code 999 links the system's answer
     * to onRequestPermissionsResult.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    private void requestLocationPermission() {
        PermissionUtil permissionUtil = new PermissionUtil(this);
        // The result is captured now but handed to the fragment only after a 300 ms delay on the
        // UI thread.
        boolean accept = permissionUtil.checkPermissions(this, 999, LOCATION_PERMISSIONS);
        TGThreadPool.executeOnUiThreadDelayed(() -> {
            notifyPermissionResult(accept);
        }, 300l);
    }

    public final void notifyPermissionResult(boolean allow){
        localDeviceListFragment.onPermission(allow);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 999) {
            // A denial shows the settings dialog and reports false; any other result for this code
            // reports true.
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                showLocationPermissionDeniedDialog();
                localDeviceListFragment.onPermission(false);
                return;
            }
            localDeviceListFragment.onPermission(true);
        }
    }

    public final void showLocationPermissionDeniedDialog() {
        // The dialog appears only while fine location is still not granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String title = getString(com.welveto.custom.R.string.no_permission_to_work_with_search);
            String msg = getString(com.welveto.custom.R.string.enable_permission_location);
            String setting = getString(com.welveto.custom.R.string.permission_settings);
            String cancel = getString(com.welveto.custom.R.string.brirolin_cancel);
            PermissionUtil permissionUtil = new PermissionUtil(this);
            permissionUtil.showSettingAlertDialog(title, msg, setting, cancel, null);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Runs each time the activity comes back from the stopped state.
        CameraHub.getInstance().setEnableLocalApConnect(false);
        TGLog.i(TAG, "setEnableLocalApConnect  false onRestart ");
        Log.i(TAG, "onRestart: ");
        if (localDeviceListFragment != null) {
            localDeviceListFragment.onActivityRestart();
        }
    }
}
