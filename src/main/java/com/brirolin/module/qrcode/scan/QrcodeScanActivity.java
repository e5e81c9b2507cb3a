/*
 * Runs the full-screen camera scan: onCreate adds a QrcodeScanFragment whose scans come back
 * through onSuccess, and initView wires the back button and checks the camera permission. The
 * permission is checked again in onRequestPermissionsResult and on every onResume, and each check
 * shows or hides a notice layout; a refusal also opens a dialog that points to settings. A scan
 * prompt sound is created on resume, played one second later through the main-thread handler, and
 * released on pause, which also drops the delayed play if it has not run yet.
 */
package com.brirolin.module.qrcode.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.TGLog;

import java.util.List;

/**
 * Full-screen scanner. On a scan it finishes with RESULT_OK and the text in the extra
 * "com.brirolin.module.qrcode.scan.qrCodeContent". Back, by key or button, finishes with
 * RESULT_CANCELED.
 */
public class QrcodeScanActivity extends BaseActivity implements com.brirolin.module.qrcode.scan.OnQrCodeScanListener {


    public static final String TAG = "QrcodeScanActivity";
    public SoundPlayerManager soundPlayer;
    public LinearLayout permissionLayout;

    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Ties this activity's own permission request to its answer in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_PERMISSION = 9898;

    /**
     * This handler is used only for the delayed scan sound, so releaseSoundPlayer can cancel
     * everything on it at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ImageButton backButton;

    public ImageButton getBackButton() {
        return backButton;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void initView() {
        // The app's own status bar dimension is the fallback. getIdentifier returns 0 when the
        // platform has no "status_bar_height" resource; otherwise the platform's pixel size is
        // used.
        int top = (int) getResources().getDimension(R.dimen.status_bar_height);
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            top = getResources().getDimensionPixelSize(resourceId);
        }
        permissionLayout = findViewById(com.brirolin.module.qrcode.biz.R.id.ll_camera_permission);
        backButton = findViewById(com.brirolin.module.qrcode.biz.R.id.back_toolbar_btn);
        backButton.setOnClickListener(this::onBackClick);

        // Runs after permissionLayout is found, because the check sets its visibility.
        checkCameraPermission();
        // Push the back button below the status bar
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        // The back button's params are ConstraintLayout params, so the button must sit directly in
        // a ConstraintLayout. The margin is in pixels, as both sources of top are.
        layoutParams.topMargin = top;
        backButton.setLayoutParams(layoutParams);
    }

    public static void launch(Activity startActivity) {
        Intent intent = new Intent(startActivity, QrcodeScanActivity.class);
        // Callers match request code 1001 in onActivityResult and read the scanned text from the
        // extra named in the class comment.
        startActivity.startActivityForResult(intent, 1001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, because the platform rejects a title
        // feature request once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(com.brirolin.module.qrcode.biz.R.layout.module_qrcode_activity_qrcode_scan);
        hideActionBar();
        // Runs only on first creation; after recreation the fragment manager restores the fragment
        // under the same tag, and adding another would put a second scanner in the container.
        if (savedInstanceState == null) {
            com.brirolin.module.qrcode.scan.QrcodeScanFragment scanFragment = com.brirolin.module.qrcode.scan.QrcodeScanFragment.newInstance();
            scanFragment.setOnQrCodeScanListener(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(com.brirolin.module.qrcode.biz.R.id.fl_lan_add_container, scanFragment, "scanQrcodeFragment")
                    .commit();
        }
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so default back handling never runs and the result
        // is always RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //关闭事件
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with initSoundPlayer in onResume, so each resume creates a player and each
        // pause releases it.
        releaseSoundPlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TGLog.d(TAG, "onRequestPermissionsResult===");
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                TGLog.d(TAG, "onRequestPermissionsResult = false");
                permissionLayout.setVisibility(View.VISIBLE);
                showPermissionDialog();
            } else {
                permissionLayout.setVisibility(View.GONE);
                TGLog.d(TAG, "onRequestPermissionsResult = true");
            }
            // A new scan fragment takes the place of the shown one after the permission answer is
            // known. commitAllowingStateLoss is used because this callback can run after the state
            // has been saved.
            final Fragment visibleFragment = getVisibleFragment();
            // Only a visible scan fragment is replaced; if none is visible, the existing one
            // stays.
            if (visibleFragment instanceof QrcodeScanFragment) {
                QrcodeScanFragment qrcodeAddFragment = QrcodeScanFragment.newInstance();
                qrcodeAddFragment.setOnQrCodeScanListener(this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(com.brirolin.module.qrcode.biz.R.id.fl_lan_add_container, qrcodeAddFragment, "scanQrcodeFragment")
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionUtil permissionUtil = new PermissionUtil(this);
        List<String> deniedList = permissionUtil.findDeniedPermissions(this, CAMERA_PERMISSIONS);
        // Checked on every resume, so returning from system settings with the permission granted
        // hides the notice without a restart.
        if (!deniedList.isEmpty()) {
            permissionLayout.setVisibility(View.VISIBLE);
        } else {
            permissionLayout.setVisibility(View.GONE);
        }
        initSoundPlayer();
    }


    @Override
    public void onSuccess(String result) {
        Intent intent = new Intent();
        intent.putExtra("com.brirolin.module.qrcode.scan.qrCodeContent", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    public final void checkCameraPermission() {
        PermissionUtil permissionUtil = new PermissionUtil(this);
        // A false result shows the notice, and a later answer updates it in
        // onRequestPermissionsResult.
        if (!permissionUtil.checkPermissions(this, REQUEST_CODE_PERMISSION, CAMERA_PERMISSIONS)) {
            permissionLayout.setVisibility(View.VISIBLE);
        } else {
            permissionLayout.setVisibility(View.GONE);
        }
    }

    public final void initSoundPlayer() {
        // Destroys any player left from before a new one is created.
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        soundPlayer = SoundPlayerManager.create(this);
        // The 1000 ms delay is posted on the main looper, and releaseSoundPlayer cancels it if the
        // activity pauses first.
        handler.postDelayed(() -> playScanSound(), 1000);
    }

    public final void playScanSound() {
        if (soundPlayer != null) {
            soundPlayer.download(DeviceAddSoundConstants.Scan(QrcodeScanActivity.this), true);
        }
    }

    public final void showPermissionDialog() {
        // Checked again when the dialog would be shown, so it appears only while the camera
        // permission is still missing; its cancel action does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String bodyText = getString(R.string.no_permission_to_work_with_qrcode);
            String errorText = getString(R.string.enable_permission_camera);
            PermissionUtil permissionUtil = new PermissionUtil(this);
            permissionUtil.showSettingAlertDialog(bodyText, errorText,
                    getString(R.string.permission_settings),
                    getString(R.string.brirolin_cancel),
                    () -> {
                    });
        }

    }

    public void setToolbar(@DrawableRes int resId, String title) {
        StatusNavUtils.setTranslucentStatus(this);
        if (backButton != null) {
            backButton.setImageResource(resId);
        }
    }

    public final void onBackClick(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Returns the first fragment in the manager's list that is currently visible, skipping null
     * entries, or null if none is visible.
     */
    public final Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    public final void releaseSoundPlayer() {
        // A null token removes every pending callback and message on the handler, including a
        // sound play that has not run yet.
        handler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }


}
