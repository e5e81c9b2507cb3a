/*
 * Developer settings screen. onCreate inflates the layout and calls initView, which binds each row
 * and switch to a preference key, a static flag or an action. Most switches read their state from
 * PreferenceUtil when the view is built and write changes back asynchronously, so other screens
 * can read them later. enableWriteVideoDataToLocalFile is the exception and lives only in memory.
 * Choosing a different API environment commits the choice, clears chat session state and calls
 * relaunchApp, which schedules the launch intent and ends the process. The web host flow runs
 * through showWebHostDialog, initWebHostDialog and saveCustomHost, and also assigns
 * CoreApiUrl.TG_STATIC for the running process.
 */
package com.tg.app.activity.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.base.BaseActivity;
import com.zaldefen.view.MoreClickView;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.ep.Env;
import com.brirolin.core.backend.service.ep.Environment;
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor;
import com.brirolin.flutter.engine.FeatureFlutterEngineManager;
import com.brirolin.module.log.collection.AppLogManager;
import com.tg.app.R;
import com.tg.app.activity.device.add.AddChooseActivity;
import com.tg.app.fragment.BlurDialogFragment;
import com.tg.app.helper.CameraViewHelper;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;

import java.util.ArrayList;

/**
 * 开发工具，开发/测试阶段可以在此处进行一些配置。
 */
public class DevToolsActivity extends BaseActivity {

    public static final String TAG = "DevToolsActivity_";

    /**
     * Preference key for the playback date lock bypass flag, written by the bypass switch in
     * initView.
     */
    public static final String SP_PRE_BYPASS_PLAYBACK_DATE_LOCK = "sp_pre_bypass_playback_date_lock";
    /**
     * Preference key read by isForceDeviceShareEntryEnabled and written by the share entry switch
     * in initView.
     */
    public static final String SP_PRE_FORCE_DEVICE_SHARE_ENTRY = "sp_pre_force_device_share_entry";
    /**
     * Held only in memory, so it returns to false whenever the process restarts, which is what the
     * toast in initView warns about; other code can read it statically.
     */
    public static boolean enableWriteVideoDataToLocalFile = false;

    /**
     * Defaults to false when the key has never been saved, so other screens can check the flag
     * without this activity ever being opened.
     */
    public static boolean isForceDeviceShareEntryEnabled(Context context) {
        return PreferenceUtil.getBoolean(context, SP_PRE_FORCE_DEVICE_SHARE_ENTRY, false);
    }

    /**
     * Static entry used by the modify_web_host row; it only forwards to the private dialog
     * builder.
     */
    public static void openWebHostDialog(DevToolsActivity activity) {
        activity.showWebHostDialog();
    }

    /**
     * BlurDialogFragment hands its inflated view to the listener, and initWebHostDialog fills in
     * the host editor there; the fragment tag reuses AddChooseActivity's simple name.
     */
    private void showWebHostDialog() {
        BlurDialogFragment selectFragment = BlurDialogFragment.newInstance();
        selectFragment.setBlurDialogListener((view) -> initWebHostDialog(view));
        selectFragment.show(getFragmentManager(), AddChooseActivity.class.getSimpleName());
    }

    private void openAdvertInfo(View view) {
        Intent intent = new Intent(getBaseContext(), AdvertInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Static wrapper shared by the restart row and the environment spinner.
     */
    public static void restartApp(DevToolsActivity activity) {
        activity.relaunchApp();
    }

    /**
     * Persists the HTTP logging state through HttpLoggingInterceptor.updateSwitch; turning it on
     * also shows a toast reminding the user to grant notification permission.
     */
    private void onHttpInterceptChanged(CompoundButton buttonView, boolean isChecked) {
        HttpLoggingInterceptor.updateSwitch(this, isChecked);
        if (isChecked) {
            TGToast.showLongToast(this, "注意打开 消息通知 权限！");
        }
    }

    /**
     * Called once from onCreate after setContentView, so every findViewById below relies on the
     * activity_dev_tools layout already being in place.
     */
    @Override
    public void initView() {

        this.findViewById(R.id.layout_logging_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogManager.getInstance().upload(DevToolsActivity.this);
            }
        });

        this.findViewById(R.id.modify_web_host).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebHostDialog(DevToolsActivity.this);
            }
        });

        this.findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.findViewById(R.id.layout_network_detection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list holds the hub URL and then the saved "pre_sever_url" value;
                // NetworkDetectionActivity appends this list after its own default entry.
                ArrayList<String> url = new ArrayList<>();
                url.add(CoreApiUrl.TG_HUB);
                url.add(PreferenceUtil.getString(
                        TGApplicationBase.getApplication(),
                        "pre_sever_url"));

                Intent intent = new Intent(getBaseContext(), NetworkDetectionActivity.class);
                intent.putExtra(NetworkDetectionActivity.INTENT_URL, url);
                startActivity(intent);
            }
        });

        View view = findViewById(R.id.layout_ad);
        // The advert row is visible only in the TEST environment; every other Env hides it.
        view.setVisibility(Environment.current() != Env.TEST ? View.GONE : View.VISIBLE);
        view.setOnClickListener(v -> openAdvertInfo(v));

        /*HTTP请求 Log 信息打印开关 **/
        final Switch httpInterceptorSwitchView = (Switch) (findViewById(R.id.http_intercept_switch));
        // The initial state comes from the interceptor's static enableCache field, not from a
        // preference read here.
        httpInterceptorSwitchView.setChecked(
                HttpLoggingInterceptor.enableCache);
        httpInterceptorSwitchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onHttpInterceptChanged(buttonView, isChecked);
        });

        /*开发者工具 log 开关 **/
        final Switch switchLogView = (Switch) (findViewById(R.id.switch_log));
        boolean isLogOpen = PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(), "com.tg.app.SP_PRE_LOG_ENABLE");
        switchLogView.setChecked(isLogOpen);
        // When the saved log flag is on, the log level is applied as soon as this screen builds
        // its views.
        if (isLogOpen) {
            TGLog.setLogLevel(DevToolsActivity.this, 1);
        }
        switchLogView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.setBooleanAsync(TGApplicationBase.getApplication(), "com.tg.app.SP_PRE_LOG_ENABLE", isChecked);
                TGLog.setLogLevel(DevToolsActivity.this, 1);
            }
        });

        // 视频数据写入缓存文件开关
        final Switch saveVideoDataSwitch = (Switch) (findViewById(R.id.save_video_data_switch));
        // Mirrors the static flag, so reopening the screen in the same process shows the state
        // that is currently in effect.
        saveVideoDataSwitch.setChecked(enableWriteVideoDataToLocalFile);
        saveVideoDataSwitch.setOnCheckedChangeListener((v, isC) -> {
            enableWriteVideoDataToLocalFile = isC;
            if (isC) {
                TGToast.showToast("已开启，将在APP重启后失效，有需要请重启后再次设置。");
            }
        });

        Switch bypass = findViewById(R.id.playback_date_lock_bypass_switch);
        boolean isCheck = com.brirolin.base.toolkit.PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(), SP_PRE_BYPASS_PLAYBACK_DATE_LOCK);
        bypass.setChecked(isCheck);
        bypass.setOnCheckedChangeListener(((v, isC) -> {
            PreferenceUtil.setBooleanAsync(TGApplicationBase.getApplication(),
                    SP_PRE_BYPASS_PLAYBACK_DATE_LOCK, isC);
            TGToast.showToast(isC ? "已开启回放日期跳过锁逻辑" : "已关闭回放日期跳过锁逻辑");
        }));

        Switch forceShareSwitch = findViewById(R.id.force_device_share_entry_switch);
        forceShareSwitch.setChecked(isForceDeviceShareEntryEnabled(this));
        forceShareSwitch.setOnCheckedChangeListener((v, isC) -> {
            PreferenceUtil.setBooleanAsync(
                    TGApplicationBase.getApplication(),
                    SP_PRE_FORCE_DEVICE_SHARE_ENTRY,
                    isC);
        });

        // This switch and the three ad switches after it share one pattern: read the key on build,
        // then write it asynchronously on every change.
        Switch coldAdSwitch = findViewById(R.id.openColdAd);
        coldAdSwitch.setChecked(PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_PRE_AD_ENABLE_cold_open"));
        coldAdSwitch.setOnCheckedChangeListener((v, isC) -> {
            PreferenceUtil.setBooleanAsync(
                    TGApplicationBase.getApplication(),
                    "com.tg.app.SP_PRE_AD_ENABLE_cold_open",
                    isC);
        });


        Switch hotAdSwitch = findViewById(R.id.openHotAd);
        hotAdSwitch.setChecked(PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_PRE_AD_ENABLE_hot_open"));
        hotAdSwitch.setOnCheckedChangeListener((v, isC) -> {
            PreferenceUtil.setBooleanAsync(
                    TGApplicationBase.getApplication(),
                    "com.tg.app.SP_PRE_AD_ENABLE_hot_open",
                    isC);
        });


        Switch popUpSwitch = findViewById(R.id.openChapinAd);
        popUpSwitch.setChecked(PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_PRE_AD_ENABLE_chapin"));
        popUpSwitch.setOnCheckedChangeListener((v, isC) -> {
            PreferenceUtil.setBooleanAsync(
                    TGApplicationBase.getApplication(),
                    "com.tg.app.SP_PRE_AD_ENABLE_chapin",
                    isC);
        });

        Switch nSwitch = findViewById(R.id.openNativeAd);
        nSwitch.setChecked(PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_PRE_AD_ENABLE_native"));
        nSwitch.setOnCheckedChangeListener((v, isC) -> {
            PreferenceUtil.setBooleanAsync(
                    TGApplicationBase.getApplication(),
                    "com.tg.app.SP_PRE_AD_ENABLE_native",
                    isC);
        });

        Switch popup = findViewById(R.id.popUpSwitch);
        popup.setChecked(PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_POPUP_ENABLE"));
        popup.setOnCheckedChangeListener((v, isC) -> {
            PreferenceUtil.setBooleanAsync(
                    TGApplicationBase.getApplication(),
                    "com.tg.app.SP_POPUP_ENABLE",
                    isC);
        });

        Switch gy = findViewById(R.id.tv_ap_gy_switch);
        gy.setChecked(PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SPGY_ENABLE"));
        gy.setOnCheckedChangeListener((v, isC) -> {
            PreferenceUtil.setBooleanAsync(
                    TGApplicationBase.getApplication(),
                    "com.tg.app.SPGY_ENABLE",
                    isC);
        });

        // Works like the switches above, and also confirms each change with an on or off toast.
        Switch apSwitch = findViewById(R.id.tv_ap_add_after_qrcode_switch);
        apSwitch.setChecked(PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "ADD_WIFI_DEVICE_BY_AP_AFTER_SCAN_QR_CODE"));
        apSwitch.setOnCheckedChangeListener((v, isC) -> {
            PreferenceUtil.setBooleanAsync(
                    TGApplicationBase.getApplication(),
                    "ADD_WIFI_DEVICE_BY_AP_AFTER_SCAN_QR_CODE",
                    isC);
            if (isC) {
                TGToast.showToast("已开启");
            } else {
                TGToast.showToast("已关闭");
            }
        });


        /*api 环境配置**/
        final String preGivenEnv = Environment.current().name();
        final Spinner spinner = this.findViewById(R.id.server_select);
        spinner.setGravity(Gravity.RIGHT);

        // Maps the current Env to a spinner index: PRODUCT to 0, PRE_PRODUCT to 1, and anything
        // else to 2, so a TEST environment selects index 2.
        if (Env.PRODUCT.name().equals(preGivenEnv)) {
            spinner.setSelection(0);
        } else if (Env.PRE_PRODUCT.name().equals(preGivenEnv)) {
            spinner.setSelection(1);
        } else {
            spinner.setSelection(2);
        }

        // If the listener fires for the item that is already selected, the equality check below
        // returns early, so no restart happens.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Env.valueOf throws IllegalArgumentException unless the item text exactly matches
                // an Env constant name, so the spinner entries must be the enum names.
                final String targetEnv = spinner.getSelectedItem().toString();
                final Env selectedEnv = Env.valueOf(targetEnv);
                final Env preEnv = Environment.current();
                if (selectedEnv == preEnv) return;

                // Committed rather than written asynchronously like the switches, so the choice is
                // stored before restartApp ends the process.
                PreferenceUtil.setStringCommit(
                        GlobalApplicationContext.application(),
                        "com.tg.app.SP_PRE_CHOSE_API_ENV",
                        selectedEnv.name());

                // 清理聊天状态
                FeatureFlutterEngineManager.clearChatLocalSessionAndCache();

                // Reads the stored value back, with "" as the default, only to log what was saved.
                TGLog.i(TAG, "[env-setting] save = " + PreferenceUtil.getString(
                        GlobalApplicationContext.application(),
                        "com.tg.app.SP_PRE_CHOSE_API_ENV",
                        ""));

                TGToast.showToast("环境已切换，正在重启应用");
                restartApp(DevToolsActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        /**配置打开开发者调试模式的入口**/
        final MoreClickView moreClickView = (MoreClickView) findViewById(R.id.debug_enable);
        final View scrollView = findViewById(R.id.scroll_view);
        // The settings area is made visible here only when pre_debug_enable was saved as true;
        // otherwise it keeps the visibility set in the layout.
        if (PreferenceUtil.getBoolean(TGApplicationBase.getApplication(), "pre_debug_enable")) {
            scrollView.setVisibility(View.VISIBLE);
        }

        // Only clicks the view reports as enabled toggle the settings area. The new visibility is
        // saved with the synchronous setBoolean, so the next visit opens in the same state.
        moreClickView.setOnMoreClickListener(new MoreClickView.setOnMoreClickListener() {
            @Override
            public void onClick(int count, boolean isEnable) {
                if (!isEnable) return;
                if (scrollView.getVisibility() == View.GONE) {
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    scrollView.setVisibility(View.GONE);
                }
                PreferenceUtil.setBoolean(TGApplicationBase.getApplication(), "pre_debug_enable",
                        scrollView.getVisibility() == View.VISIBLE);
            }
        });

        findViewById(R.id.restart_app_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartApp(DevToolsActivity.this);
            }
        });

        TextView url = findViewById(R.id.git_commit_version__value_tv);
        String commitVersion = AppUtil.commitVersionCode(DevToolsActivity.this);
        // The version text turns dark gray only when a commit version string is available.
        if (!TextUtils.isEmpty(commitVersion)) {
            url.setTextColor(
                    getResources().getColor(
                            com.welveto.custom.R.color.global_customize_fixed_color_dark_gray));
        }

        // Builds a multi-line label: version name, version code and commit; two fixed text lines;
        // manufacturer and model from Build; and a fixed source line.
        String versionText = "VERSION:    " + AppUtil.getVersionName(this) + " (" + AppUtil.getVersionCode(this) + " | " + commitVersion + ")\n"
                + "GOOGLE | DEBUG:    false | false\n"
                + "CORE:    2026.1008.1729.22213\n"
                + "MODEL:    " + Build.MANUFACTURER + "-" + android.os.Build.MODEL + "\n"
                + "CoreSource:    remote\n";
        url.setText(versionText);

        // 双向对讲配置
        Spinner talkback = findViewById(R.id.sp_tv_talk_back2way);
        // Index 1 means two-way talkback and index 0 means one-way, matching the listener below,
        // which saves position == 1.
        if (CameraViewHelper.isTalkback2W(this)) {
            talkback.setSelection(1);
        } else {
            talkback.setSelection(0);
        }
        talkback.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than 1 is saved as false.
                boolean is2W = position == 1;
                CameraViewHelper.talkback2WSave(
                        DevToolsActivity.this.getBaseContext(),
                        is2W
                );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_dev_tools);
        this.hideActionBar();
        this.initView();
    }

    /**
     * Stores the trimmed text exactly as typed under DEV_TOOLS_CUSTOM_H5_HOST, which
     * initWebHostDialog reads to pre-fill the field next time. The screen then closes.
     */
    public final void saveCustomHost(EditText editText, View view) {
        String host = editText.getText().toString().trim();
        PreferenceUtil.setString(
                TGApplicationBase.getApplication(),
                "DEV_TOOLS_CUSTOM_H5_HOST",
                host);

        TGToast.showToast("已保存：\n" + host + "\n立即生效");

        // Assigning the static field changes the host for the running process without a restart,
        // which is why the toast says the change takes effect immediately.
        CoreApiUrl.TG_STATIC = host;
        finish();
    }

    /**
     * Wraps the package's launch intent in an immutable PendingIntent, which Android 12+ requires
     * to carry a mutability flag. It schedules that intent for 500 ms later on the RTC clock, then
     * calls System.exit(0), so the alarm starts a fresh process that rereads the saved
     * preferences.
     */
    public final void relaunchApp() {
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(getApplication().getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        //500毫秒后重启应用
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent);
        System.exit(0);
    }

    /**
     * Reuses the QR-code entry layout from the dialog for host entry. Its error label shows the
     * current TG_STATIC, input is limited to 200 characters, and the field is pre-filled with the
     * saved host when one exists.
     */
    public final void initWebHostDialog(View view) {
        View targetView = view.findViewById(R.id.btn_scan_qrcode_next);
        EditText editText = (EditText) view.findViewById(R.id.edt_scan_qrcode_uuid);
        editText.setTextIsSelectable(true);
        editText.setTextSize(12);
        editText.setHint("输入域名，以http(s)开头，以 / 结尾");
        TextView errorView = (TextView) view.findViewById(R.id.tv_scan_qrcode_uuid_error);

        errorView.setText("当前域名：" + CoreApiUrl.TG_STATIC);
        errorView.setVisibility(View.VISIBLE);

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        String host = PreferenceUtil.getString(
                TGApplicationBase.getApplication(),
                "DEV_TOOLS_CUSTOM_H5_HOST");
        if (!TextUtils.isEmpty(host)) {
            editText.setText(host);
        }

        // The lambda captures this editText, so saving reads whatever the user has typed when the
        // button is clicked.
        targetView.setOnClickListener(v -> saveCustomHost(editText, v));
    }
}
