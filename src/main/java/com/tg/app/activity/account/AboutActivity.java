/*
 * Builds the About screen, showing the app title and the installed version. It asks the upgrade
 * service for the latest version when the screen opens. Outside the Google channel, tapping the
 * version row checks again; on that channel the tap opens the store page instead. The about-us and
 * contact-us rows open links from the global config and appear only on the Google channel. A
 * hidden advert settings row appears after a fast run of logo taps, and a long press on the app
 * icon opens the HTTP debug list when request caching is enabled.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveto.custom.base.AppVersionBean;
import com.base.BaseActivity;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor;
import com.brirolin.core.trouble.shooting.http.DebuggingHttpListActivity;
import com.brirolin.module.upgrade.AppUpgradeManager;
import com.brirolin.module.upgrade.AppUpgradeRequestListener;
import com.tg.app.R;
import com.tg.app.activity.tools.AdvertInfoActivity;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.util.GoogleUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of consecutive fast logo taps needed to reveal the advert settings row.
     */
    public static final int MAX_CLICK_COUNT = 5;
    /**
     * Longest gap, in milliseconds, between two logo taps that still counts as consecutive.
     */
    public static final long CLICK_INTERVAL_MS = 500L;

    public TextView versionTips;
    public String versionName;
    public SettingItemSwitchView individuationAdSwitch;
    public SettingItemTextView aboutMeItem;
    public SettingItemTextView contactUsItem;
    public SettingItemTextView adConfigItem;
    /**
     * Time of the last logo tap and the length of the current streak. Only a slow tap resets them,
     * and nothing sets clickCount back to zero.
     */
    public long lastClickTime = 0;
    public int clickCount = 0;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void initView() {
        View appIcon = findViewById(R.id.app_icon);
        if (appIcon != null) {
            // The layout may have no icon view, so the long-press hook is attached only when it is
            // found.
            appIcon.setOnLongClickListener(this::onAppIconLongClick);
        }

        versionTips = (TextView) findViewById(R.id.tv_about_version_tips);
        findViewById(R.id.back_toolbar).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.device_name);
        findViewById(R.id.rl_about_layout).setOnClickListener(this);

        title.setText(String.format(getString(com.welveto.custom.R.string.about_title), getString(com.welveto.custom.R.string.app_name)));

        TextView versionText = (TextView) findViewById(R.id.tv_about_version);
        versionName = AppUtil.getVersionName(this);
        versionText.setText(String.format(getString(com.welveto.custom.R.string.about_version), versionName));
        adConfigItem = (SettingItemTextView) findViewById(R.id.adConfig);
        adConfigItem.setOnClickListener(this);
        // The switch is looked up but gets no listener in this class.
        individuationAdSwitch = (SettingItemSwitchView) findViewById(R.id.individuationAdMenu);


        contactUsItem = (SettingItemTextView) findViewById(R.id.contact_us);
        contactUsItem.setOnClickListener(this);
        aboutMeItem = (SettingItemTextView) findViewById(R.id.about_me);
        aboutMeItem.setOnClickListener(this);

        findViewById(R.id.logoRoot).setOnClickListener(this);

        // Each row is visible only when the global config enables it and the build is on the
        // Google channel; otherwise it is GONE and takes no space.
        setAboutMeVisible(TGGlobalConfigHelper.getInstance().isShow_about_us() && GoogleUtils.isGoogleChannel());
        setContactUsVisible(TGGlobalConfigHelper.getInstance().isShow_contact_us() && GoogleUtils.isGoogleChannel());

        modifyToolBar();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_toolbar) {
            finish();
        } else if (id == R.id.rl_about_layout) {
            if(!GoogleUtils.isGoogleChannel()){
                checkUpgrade();
            }else{
                AppUtil.launchGooglePlay(getBaseContext());
            }

        } else if (id == R.id.about_me) {
            openAboutUs();
        } else if (id == R.id.contact_us) {
            openContactUs();

        } else if (id == R.id.adConfig) {
            startActivity(new Intent(this, AdvertInfoActivity.class));

        } else if (id == R.id.logoRoot) {
            // Example: the first tap comes long after lastClickTime 0, so the count resets to 1.
            // Taps at +300, +700, +1100 and +1400 ms each come within 500 ms of the one before,
            // giving 2, 3, 4, 5, and the row appears on the fifth. Any gap over 500 ms restarts
            // the count at 1.
            long clickTime = System.currentTimeMillis();
            if ((clickTime - lastClickTime) <= CLICK_INTERVAL_MS) {
                clickCount++;
                if (clickCount >= MAX_CLICK_COUNT) {//增加按钮
                    adConfigItem.setVisibility(View.VISIBLE);
                }
            } else {
                clickCount = 1;
            }
            // Updated on every tap, so each gap is measured from the previous tap, not from the
            // start of the streak.
            lastClickTime = clickTime;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but has to stay before setContentView for the feature request
        // to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        // initView needs the inflated layout. checkUpgrade follows it because showVersionInfo
        // writes into versionTips, which initView assigns.
        initView();
        hideActionBar();
        checkUpgrade();

    }

    //隐藏关于我们选项
    public final void setAboutMeVisible(boolean visible) {
        aboutMeItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 检查版本
     */
    public final void checkUpgrade() {
        // The result comes back through the listener: a failure message is shown as a toast, and a
        // success with a null version bean changes nothing.
        AppUpgradeManager.requestUpgrade(new AppUpgradeRequestListener() {
            @Override
            public void onFailed(@NonNull String message) {
                showToast(message);
            }

            @Override
            public void onSuccess(@Nullable AppVersionBean appVersionBean) {
                if (appVersionBean != null) {
                    showVersionInfo(appVersionBean);
                }
            }
        });
    }

    /**
     * 打开关于我们网页
     */
    public final void openAboutUs() {
        // Opens the about-us link from the global config, with the localised about title for the
        // opened page.
        UriUtil.openServePlayImpl(this, new Intent(), TGGlobalConfigHelper.getInstance().getAbout_us_link(), ResourcesUtil.getString(com.welveto.custom.R.string.about_icam), 0);
    }


    //显示版本信息
    public final void showVersionInfo(AppVersionBean bean) {
        // Compares the installed version code with the server's version number. For example,
        // installed 120 against server 121 marks a newer release. An installed 121 or higher shows
        // the latest-version text and also a toast.
        int versionCode = AppUtil.getVersionCode(getBaseContext());
        if (versionCode < bean.getVersion_no()) {
            versionTips.setText(com.welveto.custom.R.string.newtip);
            versionTips.setTextColor(getResources().getColor(com.welveto.custom.R.color.white));
            versionTips.setBackgroundResource(R.drawable.shape_about_version_new);
            // On the Google channel the new-version label is still shown, but the upgrade dialog
            // is skipped.
            if (GoogleUtils.isGoogleChannel()) {
                return; //谷歌渠道去掉提示升级
            }
            AppUpgradeManager.showUpgradeDialog(this, bean);
        } else {
            String tips = getString(com.welveto.custom.R.string.text_latest_version);
            versionTips.setTextColor(getResources().getColor(com.welveto.custom.R.color.about_version_normal_color));
            versionTips.setBackgroundColor(getResources().getColor(com.welveto.custom.R.color.white));
            versionTips.setText(tips);
            showToast(tips);
        }
    }

    /**
     * 打开联系我们
     */
    public final void openContactUs() {
        UriUtil.openServePlayImpl(this, new Intent(), TGGlobalConfigHelper.getInstance().getContact_us_link(), ResourcesUtil.getString(com.welveto.custom.R.string.about_contactus), 0);
    }

    public final boolean onAppIconLongClick(View v) {
        // Returns true in both branches, so the long press is consumed even when the debug list is
        // disabled.
        if (!HttpLoggingInterceptor.enableCache) {
            TGLog.i("AboutActivity", "[onLongClick] launch-DebuggingHttpListActivity NOT ENABLE");
            return true;
        }
        TGLog.i("AboutActivity", "[onLongClick] launch-DebuggingHttpListActivity ...");
        Intent intent = new Intent(this, DebuggingHttpListActivity.class);
        this.startActivity(intent);
        return true;
    }

    //隐藏联系我们选项
    public final void setContactUsVisible(boolean visible) {
        contactUsItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
