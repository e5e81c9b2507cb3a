/*
 * Shows a web page in a WebView under a toolbar that is placed below a transparent status bar. A
 * checkbox saves a boolean preference keyed by the "notificaion_type" extra, and a button opens
 * the system notification-channel settings or the lock-screen settings, depending on that same
 * key. With no URL extra, setup stops after the title, so the checkbox and button get no
 * listeners.
 */
package com.tg.app.activity.device.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.brirolin.base.toolkit.PhoneUtils;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.app.R;
import com.tg.app.activity.base.WebBaseActivity;
import com.tg.app.view.MsgCenterToast;
import com.tg.push.PushManager;

/**
 * 通话通知设置
 */
public class DeviceCallNotificationSettingsWebActivity extends WebBaseActivity {
    public String notificationType;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_call_notification_settings_web);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        // The layout draws behind the status bar with dark icons, which is why
        // applyStatusBarMargin later moves the toolbar down by the bar height.
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        hideActionBar();
        // Attached before the URL check, so back still works when the page stops early.
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackToolbarClick);
        tvTitle = findViewById(R.id.device_name);
        mWebview = findViewById(R.id.cloud_service_webview);

        webViewHelper.setTvTitle(tvTitle);

        Intent intent = getIntent();
        String title = intent.getStringExtra("key_title");
        tvTitle.setText(title);
        mWebUrl = getIntent().getStringExtra("key_weburl");
        notificationType = intent.getStringExtra("notificaion_type");
        // Without a URL, the web view, toolbar margin and listeners are not set up.
        if (TextUtils.isEmpty(mWebUrl)) return;
        initWeb();
        modifyToolBar();
        applyStatusBarMargin();

        setListener();
    }

    private void setListener() {
        CheckBox cbListener = findViewById(R.id.cb_listener);
        // The listener is attached before the saved state is restored, so restoring true also
        // writes the same value back through onListenerCheckChanged.
        cbListener.setOnCheckedChangeListener((buttonView, isChecked) -> onListenerCheckChanged(buttonView, isChecked));
        if (!TextUtils.isEmpty(notificationType)) {
            cbListener.setChecked(PreferenceUtil.getBoolean(this, notificationType));
        }
        findViewById(R.id.btn_go_to_setting).setOnClickListener(v -> onGoToSettingClick(v));
    }

    private void onGoToSettingClick(View view) {
        if (TextUtils.equals(notificationType, "SETTINGS_notification_banner")) {
            // Below API 26 the banner type does nothing. A missing call channel id gives a hint
            // toast instead of opening settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    String tag = Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS;
                    String id = PushManager.getChannelIdCall(getBaseContext());
                    if (TextUtils.isEmpty(id)) {
                        MsgCenterToast.show(this, com.welveto.custom.R.string.door_lock_permission_request_setting_banner_notification_tips);
                        return;
                    }
                    //oppo
                    if (PhoneUtils.isOppo()) {
                        // When PhoneUtils.isOppo() is true, the app-wide notification page is
                        // opened instead, and the app uid is passed where the channel id would go.
                        tag = "android.settings.APP_NOTIFICATION_SETTINGS";
                        id = String.valueOf(getApplicationInfo().uid);
                    }
                    Intent intent = new Intent(tag);
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, id);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName());
                    startActivity(intent);
                } catch (Exception e) {
                    MsgCenterToast.show(this, com.welveto.custom.R.string.door_lock_permission_request_setting_banner_notification_tips);
                }
            }
        } else if (TextUtils.equals(notificationType, "SETTINGS_notification_lock_screen")) {
            openLockScreenSettings();
        }
    }

    public final void openLockScreenSettings() {
        try {
            // Vendor-specific screens are tried first, using the PhoneUtils checks; other devices
            // get the general settings screen. Any failure to launch is ignored without notice.
            if (PhoneUtils.isHW()) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                startActivity(intent);
            } else if (PhoneUtils.isMi()) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.SubSettings");
                intent.putExtra(":settings:show_fragment", "com.android.settings.AodAndLockScreenSettings");
                startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    public final void onListenerCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a notification type there is no preference key, so the change is not stored.
        if (TextUtils.isEmpty(notificationType)) return;
        Context context = getBaseContext();
        PreferenceUtil.setBoolean(context, notificationType, isChecked);
    }

    /**
     * 让标题栏位于状态栏下方
     */
    private void applyStatusBarMargin() {
        int statusBarHeight = BarUtils.getStatusBarHeight();
        View tlMain = findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tlMain.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        tlMain.setLayoutParams(layoutParams);
    }

    private void onBackToolbarClick(View v) {
        // The view is removed before finishing; onDestroy calls removeView again before
        // super.onDestroy.
        removeView();
        finish();
    }

    @Override
    public void initWeb() {
        webViewHelper.setWebView(mWebview);
        webViewHelper.setContext(this);
        webViewHelper.setWebUrl(mWebUrl);
        // The helper needs the web view, context and URL before initWeb, so these setters must
        // come first.
        webViewHelper.initWeb(true, true);
    }

    @Override
    public void onDestroy() {
        removeView();
        super.onDestroy();
    }
}
