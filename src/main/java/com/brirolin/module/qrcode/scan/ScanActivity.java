/*
 * Hosts the scan fragment full screen, shows a camera-permission prompt layout, and turns a
 * decoded code into an activity result plus a web-page navigation. onCreate reads an optional
 * device item, adds the fragment once with this activity as its scan listener, then lays out the
 * views. Permission results and every onResume refresh the prompt layout, and a denial also opens
 * a settings dialog. onSuccess stores the raw content as a RESULT_OK extra and opens a
 * cloud-service page with the code URL-encoded as a redeem code. Back through the key or the
 * button sets RESULT_CANCELED and finishes.
 */
package com.brirolin.module.qrcode.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.camera.core.ExperimentalGetImage;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;

import java.util.List;

public class ScanActivity extends BaseActivity implements OnQrCodeScanListener {

    /**
     * Passed to PermissionUtil.checkPermissions and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_PERMISSION = 9898;
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String TAG = "ScanActivity";

    /**
     * Read from the "ext_device_info" extra. launch adds no extras, so it is null when started
     * that way.
     */
    public DeviceItem deviceItem;
    public ImageButton backButton;
    public LinearLayout cameraPermissionLayout;
    public SoundPlayerManager soundPlayer;
    /**
     * Bound to the main looper so the delayed sound download runs on the UI thread; its callbacks
     * are cleared in releaseResources.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        // The caller receives request code 1001 with RESULT_OK and the scanned content, or
        // RESULT_CANCELED.
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * 检查相机权限，提示用户是否授权相机权限
     */
    private void checkCameraPermission() {
        PermissionUtil permissionUtil = new PermissionUtil(this);
        // Shows the prompt layout when checkPermissions reports the camera permission as missing,
        // and hides it otherwise.
        if (!permissionUtil.checkPermissions(this, REQUEST_CODE_PERMISSION, CAMERA_PERMISSIONS)) {
            cameraPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            cameraPermissionLayout.setVisibility(View.GONE);
        }
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    @Override
    public void initView() {
        int defaultStatusHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension does not exist; in that case the app's
        // own status_bar_height is used.
        int statusBarHeight = identifier > 0 ? getResources().getDimensionPixelSize(identifier) : defaultStatusHeight;

        cameraPermissionLayout = (LinearLayout) findViewById(com.brirolin.module.qrcode.biz.R.id.ll_camera_permission);
        backButton = (ImageButton) findViewById(com.brirolin.module.qrcode.biz.R.id.back_toolbar_btn);
        backButton.setOnClickListener(this::onBackClick);
        checkCameraPermission();

        //状态栏高度
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        // Pushes the back button below the translucent status bar.
        lp.topMargin = statusBarHeight;
        backButton.setLayoutParams(lp);
    }

    /**
     * 初始化音效播放器
     */
    private void initSoundPlayer() {
        // Destroys any earlier player first so only one is held.
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        // The scan sound download is delayed by 1 second through the main handler.
        soundPlayer = SoundPlayerManager.create(this);

        // 延时 1 秒后下载扫描音效
        handler.postDelayed(this::downloadScanSound, 1000);
    }

    /**
     * 下载扫描音效文件
     */
    private void downloadScanSound() {
        if (soundPlayer != null) {
            // Guards against a player that has not been created.
            soundPlayer.download(DeviceAddSoundConstants.Scan(this), true);
        }
    }

    /**
     * 拒绝相机权限，提示去开启权限
     */
    private void showPermissionDeniedDialog() {
        // The dialog appears only while the permission is still not granted.
        int state = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (state != PackageManager.PERMISSION_GRANTED) {
            String title = getString(R.string.no_permission_to_work_with_qrcode);
            String msg = getString(R.string.enable_permission_camera);
            new PermissionUtil(this).showSettingAlertDialog(title, msg,
                    getString(R.string.permission_settings),
                    getString(R.string.brirolin_cancel), () -> {
                    });
        }
    }

    // ==================== 生命周期 ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        StatusNavUtils.setTranslucentStatus(this);

        // Keeps the screen awake while the user aims the camera.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(com.brirolin.module.qrcode.biz.R.layout.module_qrcode_activity_qrcode_scan);
        hideActionBar();
        // Added only on first creation; on recreation the fragment manager restores the existing
        // fragment, so no duplicate is added.
        if (savedInstanceState == null) {
            ScanFragment fragment = ScanFragment.newInstance(deviceItem);
            fragment.setOnQrCodeScanListener(this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(com.brirolin.module.qrcode.biz.R.id.fl_lan_add_container, fragment, "scanQrcodeFragment").commit();
        }

        // Runs after setContentView because it looks up views from that layout.
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the toolbar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause: pending sound downloads are cancelled and the player destroyed.
        releaseResources();
    }

    /**
     * Returns the first non-null visible fragment, or null when none is visible.
     */
    private Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @OptIn(markerClass = ExperimentalGetImage.class)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TGLog.d(TAG, "onRequestPermissionsResult===");
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // On a denial the prompt layout stays visible and the settings dialog is offered.
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                TGLog.d(TAG, "onRequestPermissionsResult = false");
                cameraPermissionLayout.setVisibility(View.VISIBLE);
                showPermissionDeniedDialog();
            } else {
                cameraPermissionLayout.setVisibility(View.GONE);
                TGLog.d(TAG, "onRequestPermissionsResult = true");
            }

            // In both branches the visible scan fragment, if there is one, is notified.
            Fragment fragment = getVisibleFragment();
            if (fragment instanceof ScanFragment) {
                ((ScanFragment) fragment).onCameraPermissionGranted();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionUtil permissionUtil = new PermissionUtil(this);
        // Refreshing on resume updates the layout after the user returns from system settings.
        if (permissionUtil.findDeniedPermissions(this, CAMERA_PERMISSIONS).size() > 0) {
            cameraPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            cameraPermissionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String barcode) {
        TGLog.i(TAG, "onSuccess: " + barcode);
        Intent intent = new Intent();
        // The caller reads the scanned content under this extra key.
        intent.putExtra("com.brirolin.module.qrcode.scan.qrCodeContent", barcode);
        setResult(RESULT_OK, intent);
        // Uri.encode percent-encodes the code, so "A B&C" becomes "A%20B%26C" and cannot break the
        // query string.
        TGBusiness.getAppModule().openCloudServicePage(this, deviceItem, "/webview/support/redeem-code-exchange?redeem_code=" + Uri.encode(barcode));
    }

    private void onBackClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 更新 ToolBar
     */
    public void setToolbar(@DrawableRes int drawableRes, String title) {
        // Re-applies the translucent status bar, then sets the icon only once initView has found
        // the back button.
        StatusNavUtils.setTranslucentStatus(this);
        if (backButton != null) {
            backButton.setImageResource(drawableRes);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * 释放资源 (Handler, 音效播放器)
     */
    private void releaseResources() {
        // 1. 移除所有延时任务
        handler.removeCallbacksAndMessages(null);

        // 2. 释放音效播放器
        if (soundPlayer != null) {
            // Destroying the player here pairs with the destroy in initSoundPlayer, so a held
            // player is always released before the activity pauses.
            soundPlayer.destroy();
        }
    }
}
