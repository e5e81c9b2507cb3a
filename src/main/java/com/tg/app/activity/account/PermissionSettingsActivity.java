/*
 * Builds a settings screen in three parts: rows showing whether location, camera, microphone,
 * storage and notification access are granted, two switches for ad privacy options, and links to
 * legal documents. onResume reads the real permission state each time the screen shows and
 * recolors every row through updatePermissionItem. Tapping a row that is not granted asks for the
 * permission and updates the row from the result. Tapping a granted row opens a system or
 * manufacturer permission page instead. The switches write to AdvertConfig and push both values to
 * the ad SDK. syncSwitchStates keeps the switches matching the stored values without firing their
 * listeners.
 */
package com.tg.app.activity.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.hjq.permissions.XXPermissions;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.ixdevex.icam.feat.advert_topon.TopOnAdvertInitializer;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.NotifyPermissionHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.icam.core.feat.advert.AdvertConfig;
import com.tg.icam.core.feat.advert.AdvertManager;

import java.util.List;

public class PermissionSettingsActivity extends BaseActivity {
    /**
     * Permission rows, assigned in initView; updatePermissionItem and the request callbacks need
     * them to be set before they run.
     */
    public SettingItemTextView locationItem;
    public SettingItemTextView cameraItem;
    public SettingItemTextView photosItem;
    public SettingItemTextView microphoneItem;
    public SettingItemTextView messageItem;
    public SettingItemSwitchView shakeAdSwitch;
    public SettingItemSwitchView personalizedSwitch;

    PermissionUtil permissionUtil;
    /**
     * The listeners are kept as fields so that syncSwitchStates can detach and reattach the same
     * instances.
     */
    public final CompoundButton.OnCheckedChangeListener shakeAdListener = this::onShakeAdChanged;
    public final CompoundButton.OnCheckedChangeListener personalizedListener = this::onPersonalizedChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_permission_settings);
        permissionUtil = new PermissionUtil(this);
        hideActionBar();
        initView();
    }

    /**
     * 初始化顶部widgets
     */
    @Override
    public void initView() {
        locationItem = findViewById(R.id.setting_item_location);
        locationItem.setOnClickListener(this::onLocationClicked);

        cameraItem = findViewById(R.id.setting_item_camera);
        cameraItem.setOnClickListener(this::onCameraClicked);

        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClicked);

        photosItem = findViewById(R.id.setting_item_photos_video);
        photosItem.setVisibility(View.VISIBLE);
        photosItem.setOnClickListener(this::onPhotosClicked);

        microphoneItem = findViewById(R.id.setting_item_microphone);
        microphoneItem.setOnClickListener(this::onMicrophoneClicked);

        messageItem = findViewById(R.id.setting_item_message);
        messageItem.setOnClickListener(this::onMessageClicked);

        shakeAdSwitch = findViewById(R.id.setting_item_shake_ad);
        personalizedSwitch = findViewById(R.id.setting_item_personalized_content);

        // Order matters: stored defaults are created first, so the getters read in
        // syncSwitchStates and applyAdPrivacySettings have values, and the SDK then receives the
        // stored state before any switch is touched.
        AdvertConfig.initializePrivacySettingsIfAbsent();
        syncSwitchStates();
        applyAdPrivacySettings();

        setOnClickListenerById(R.id.link_user_agreement, this::onUserAgreementClicked);
        setOnClickListenerById(R.id.link_privacy_policy, this::onPrivacyPolicyClicked);
        setOnClickListenerById(R.id.link_data_collection, this::onDataCollectionClicked);
        setOnClickListenerById(R.id.link_data_sharing, this::onDataSharingClicked);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so changes the user made in system settings while
        // away show up here; the switches are resynced too.
        super.onResume();
        boolean isLocationGranted =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        updatePermissionItem(locationItem, isLocationGranted);
        boolean isCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        updatePermissionItem(cameraItem, isCamera);
        boolean isReceiveAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        updatePermissionItem(microphoneItem, isReceiveAudio);
        // The photos row reflects the legacy storage permission check rather than a media
        // permission.
        updatePermissionItem(photosItem, PermissionUtil.isLegacyStoragePermissionGranted(this));

        updatePermissionItem(messageItem, XXPermissions.isGranted(this, "android.permission.NOTIFICATION_SERVICE"));
        syncSwitchStates();
    }

    /**
     * 响应返回按钮
     */
    private void onBackClicked(View v) {
        finish();
    }

    /**
     * 响应位置权限
     */
    private void onLocationClicked(View v) {
        // If the permission is missing it is requested and the row follows the grant or denial
        // callback; if it is already granted, a settings page opens instead. The camera and
        // microphone handlers use the same pattern.
        if (!XXPermissions.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            NotifyPermissionHelper.openPermission(this, new NotifyPermissionHelper.NotifyPermissionListener() {
                @Override
                public void onNotificationDenied(List<String> deniedList) {
                    updatePermissionItem(locationItem, false);
                }

                @Override
                public void onNotificationGranted(List<String> grantedList, boolean isAll) {
                    updatePermissionItem(locationItem, true);
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            jumpToBrandPermissionSettings(this);
        }
    }

    public final void onCameraClicked(View v) {
        if (!XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            NotifyPermissionHelper.openPermission(this, new NotifyPermissionHelper.NotifyPermissionListener() {
                @Override
                public void onNotificationDenied(List<String> deniedList) {
                    updatePermissionItem(cameraItem, false);
                }

                @Override
                public void onNotificationGranted(List<String> grantedList, boolean isAll) {
                    updatePermissionItem(cameraItem, true);
                }
            }, Manifest.permission.CAMERA);
        } else {
            jumpToBrandPermissionSettings(this);
        }
    }

    public final void onMicrophoneClicked(View v) {
        if (!XXPermissions.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            NotifyPermissionHelper.openPermission(this, new NotifyPermissionHelper.NotifyPermissionListener() {
                @Override
                public void onNotificationDenied(List<String> deniedList) {
                    updatePermissionItem(microphoneItem, false);
                }

                @Override
                public void onNotificationGranted(List<String> grantedList, boolean isAll) {
                    updatePermissionItem(microphoneItem, true);
                }
            }, Manifest.permission.RECORD_AUDIO);
        } else {
            jumpToBrandPermissionSettings(this);
        }
    }

    public final void onPhotosClicked(View v) {
        // Only a grant updates the row, through onStorageGranted; after a denial the row keeps its
        // state until the next onResume.
        if (!PermissionUtil.isLegacyStoragePermissionGranted(this)) {
            permissionUtil.checkLegacyStoragePermission(PermissionSettingsActivity.this::onStorageGranted, "", "");
        } else {
            jumpToBrandPermissionSettings(this);
        }
    }

    public final void onMessageClicked(View v) {
        // Notifications use a different helper call and a permission string of their own, and this
        // same string is what onResume checks.
        if (!XXPermissions.isGranted(this, "android.permission.NOTIFICATION_SERVICE")) {
            NotifyPermissionHelper.openNotifyPermission(this, new NotifyPermissionHelper.NotifyPermissionListener() {
                @Override
                public void onNotificationDenied(List<String> deniedList) {
                    updatePermissionItem(messageItem, false);
                }

                @Override
                public void onNotificationGranted(List<String> grantedList, boolean isAll) {
                    updatePermissionItem(messageItem, true);
                }
            });
        } else {
            jumpToBrandPermissionSettings(this);
        }
    }

    /**
     * Lowercases the manufacturer and matches it by substring, so mixed-case values still match.
     * Two manufacturers get their own permission-editor component; every other device gets the
     * generic app details page.
     */
    public void jumpToBrandPermissionSettings(Context context) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        try {
            if (manufacturer.contains("xiaomi")) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(intent);
            } else if (manufacturer.contains("huawei")) {
                Intent intent = new Intent();
                intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                context.startActivity(intent);
            } else {
                // 通用跳转
                jumpToPermissionSettings(context);
            }
        } catch (Exception e) {
            // If starting a manufacturer component throws, for example because it does not exist
            // on the device, the generic page is used instead.
            jumpToPermissionSettings(context); // fallback
        }
    }

    /**
     * Opens the system app-details screen for this package, built from a package: URI holding the
     * package name.
     */
    public void jumpToPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Needed when the given Context is not an Activity, since starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final void onPrivacyPolicyClicked(View v) {
        ActivityHelper.getAgreementForWebView(this, 0);
    }

    public final void onUserAgreementClicked(View v) {
        ActivityHelper.getAgreementForWebView(this, 1);
    }

    public final void onDataCollectionClicked(View v) {
        openDocsPage("personal-info-collection-list", getString(com.welveto.custom.R.string.text_data_collection));
    }

    public final void onDataSharingClicked(View v) {
        openDocsPage("third-party-info-sharing-list", getString(com.welveto.custom.R.string.text_data_sharing));
    }

    public final void onShakeAdChanged(CompoundButton buttonView, boolean isChecked) {
        AdvertConfig.setShakeSplashEnabled(isChecked);
        applyAdPrivacySettings();
    }

    /**
     * Besides saving and reapplying the flag, this reloads the ad configuration so the new
     * personalization choice is used.
     */
    public final void onPersonalizedChanged(CompoundButton buttonView, boolean isChecked) {
        AdvertConfig.setIndividuationEnabled(isChecked);
        applyAdPrivacySettings();
        AdvertManager.INSTANCE.loadConfig(getApplicationContext(), false);
    }

    /**
     * Each switch is null-checked, so a layout without it is skipped.
     */
    public final void syncSwitchStates() {
        if (shakeAdSwitch != null) {
            // Detaching first stops setChecked from calling the change handler, which would
            // otherwise save the same value again and re-push it to the SDK.
            shakeAdSwitch.setOnCheckedChangeListener(null);
            shakeAdSwitch.setChecked(AdvertConfig.getShakeSplashEnabled());
            shakeAdSwitch.setOnCheckedChangeListener(shakeAdListener);
        }
        if (personalizedSwitch != null) {
            personalizedSwitch.setOnCheckedChangeListener(null);
            personalizedSwitch.setChecked(AdvertConfig.getIndividuationEnabled());
            personalizedSwitch.setOnCheckedChangeListener(personalizedListener);
        }
    }

    /**
     * Pushes both stored flags to the ad SDK together, so changing one switch also resends the
     * current value of the other.
     */
    public final void applyAdPrivacySettings() {
        TopOnAdvertInitializer.applyPrivacyControlSettings(
                AdvertConfig.getIndividuationEnabled(),
                AdvertConfig.getShakeSplashEnabled()
        );
    }

    public final void onStorageGranted() {
        updatePermissionItem(photosItem, true);
    }

    /**
     * The true and false branches set the same three properties, text, color and background, so a
     * row can switch either way without leftovers from the previous state.
     */
    public final void updatePermissionItem(SettingItemTextView itemTextView, boolean isEnable) {
        if (isEnable) {
            itemTextView.setContent(com.welveto.custom.R.string.is_enabled);
            itemTextView.setContentTextColor(getResources().getColor(com.welveto.custom.R.color.permission_enable));
            itemTextView.setContentBackground(R.drawable.btn_background_eafaee);

        } else {
            itemTextView.setContent(com.welveto.custom.R.string.permissions_settings_close);
            itemTextView.setContentBackground(R.drawable.btn_background_gray);
            itemTextView.setContentTextColor(getResources().getColor(com.welveto.custom.R.color.permission_no_enable));
        }
    }

    /**
     * The id must refer to a TextView or a subclass; the assignment casts the found view, and any
     * other view type throws ClassCastException.
     */
    public final void setOnClickListenerById(int id, View.OnClickListener listener) {
        TextView view = findViewById(id);
        view.setOnClickListener(listener);
    }

    /**
     * Joins the static host with the configured viewer path and appends code and title as query
     * parameters, which Uri.Builder percent-encodes. For example, code
     * personal-info-collection-list produces ?code=personal-info-collection-list&title=...,
     * followed by the encoded title.
     */
    public final void openDocsPage(String code, String title) {
        String url = Uri.parse(CoreApiUrl.TG_STATIC + TGGlobalConfigHelper.getInstance().getDocsViewerUrl())
                .buildUpon()
                .appendQueryParameter("code", code)
                .appendQueryParameter("title", title)
                .toString();
        // The web screen reads the page address and its header text from these two extras.
        Intent intent = new Intent();
        intent.putExtra("key_weburl", url);
        intent.putExtra("key_title", title);
        intent.setClass(this, CloudServiceActivity.class);
        startActivity(intent);
    }
}
