/*
 * Shows the screen for a failed device add and decides which follow-up paths to offer. onCreate
 * reads the uuid, device type and bluetooth flag from the intent. It then builds the views and
 * sets up the contact-customer card, and when the type is empty it asks the server for it so the
 * failure tip can be chosen. The two buttons and the inline link lead home or back into the add or
 * reset flows. For a 4G device in a time zone other than the four listed ones, the uuid is stored
 * in preferences and a card is shown whose button fetches an online service URL and opens it.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.binding.DeviceTypeQuery;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.OnlineServiceUrlBean;
import com.tg.data.http.entity.TimeZoneBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.TimeZone;

public class GlobalAddFailedActivity extends BaseActivity {
    /**
     * Preference key under which saveLast4GAddFail stores the uuid of the last 4G device whose add
     * failed.
     */
    public static final String PREF_LAST_4G_ADD_FAIL_KEY = "pref_last_4g_add_fail";
    /**
     * Filled from the intent extras in onCreate; deviceType can later be replaced by the value
     * from queryDeviceType.
     */
    public String uuid;
    public String deviceType;
    public boolean bluetooth = false;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Empty body, so the system back press does nothing and the user leaves through the two
     * buttons.
     */
    @Override
    public void onBackPressed() {

    }

    private void onBackToHomeClicked(View view) {
        Intent intent = new Intent();
        // CLEAR_TOP removes activities stacked above an existing DeviceListActivity, so the device
        // list is shown instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(getBaseContext(), DeviceListActivity.class);
        startActivity(intent);
        finish();
    }

    private void onAddAgainClicked(View view) {
        // Lock bells and door bells restart from the add-device home page; every other type goes
        // to the reset screen with its uuid and type.
        if (DeviceTypeHelper.isLockBell(deviceType) || DeviceTypeHelper.isDoorBell(deviceType)) {
            ActivityHelper.gotoAddDeviceHomePage(this);
        } else {
            ActivityHelper.jump2ResetDeviceActivity(this, uuid, deviceType, null);
        }

        // Only 4G devices close this screen; for other types it stays in the back stack behind the
        // next screen.
        if (DeviceTypeHelper.is4GDevice(deviceType)) {
            finish();
        }
    }

    private void openOnlineServicePage(String url, String uuid, String deviceId) {
        // Any exception from opening the page is logged and dropped so the screen is not brought
        // down.
        try {
            ActivityHelper.openCloudServicePage(this, url, uuid, deviceId);
        } catch (Exception e) {
            TGLog.i("GlobalAddFailedActivity", "openOnlineServicePage error: " + e.getMessage());
        }
    }

    @Override
    public void initView() {
        findViewById(com.tg.app.R.id.device_ap_add_back_to_home).setOnClickListener(this::onBackToHomeClicked);
        findViewById(com.tg.app.R.id.device_ap_add_again).setOnClickListener(this::onAddAgainClicked);
        TextView otherTypeTipText = findViewById(com.tg.app.R.id.text_add_other_type);
        String otherTypeTip = ResourcesUtil.getString(R.string.please_add_other_type);
        String tips = ResourcesUtil.getString(R.string.txt_add_other_type);
        // agree is false here, so the link's onClick sends the user to the add-device home page
        // whatever the device type.
        SpannableString spanStr = getAddDeviceClickableSpan(otherTypeTip, tips, false);
        otherTypeTipText.setText(spanStr);
        otherTypeTipText.setMovementMethod(LinkMovementMethod.getInstance());
        // Does nothing while deviceType is empty, so the layout's own tip text stays until
        // queryDeviceType answers.
        refreshFailTip();
        // The link is hidden when the global "add_device_from" marker says the user came from the
        // type chooser, or when the type is "sim".
        if (StringUtils.equals((String)TGApplicationBase.getInstance().getGlobalObject("add_device_from"), "add_device_from_type_choose")
            || TextUtils.equals(deviceType, "sim")) {
            otherTypeTipText.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the first occurrence of tips inside otherTypeTip with an underlined, link-coloured
     * clickable span. For example, otherTypeTip "Try adding another type" and tips "another type"
     * give start 11, so the span covers 11 to 23.
     */
    public SpannableString getAddDeviceClickableSpan(String otherTypeTip, String tips, boolean agree) {
        SpannableString spanStr = new SpannableString(otherTypeTip);
        // A span is added wherever a non-empty tips occurs, including index 0. If it is not found,
        // the text is returned without a link.
        int start = otherTypeTip.indexOf(tips);
        if (start >= 0 && tips.length() > 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // With agree true, devices that are neither lock bells nor door bells go to
                    // the reset flow using the DeviceSettingsInfo parcelled in the
                    // "settings_ext_device_info" extra.
                    if (agree == false || DeviceTypeHelper.isLockBell(deviceType) || DeviceTypeHelper.isDoorBell(deviceType)) {
                        ActivityHelper.gotoAddDeviceHomePage(GlobalAddFailedActivity.this);
                    } else {
                        DeviceSettingsInfo settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
                        ActivityHelper.gotoResetDevice(GlobalAddFailedActivity.this, settingsInfo);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ResourcesUtil.getResources().getColor(R.color.global_customize_fixed_color_link));
                    ds.setUnderlineText(true);
                }
            };
            spanStr.setSpan(clickableSpan, start, start + tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Adds the same link colour as a foreground span over the same range, so the text is
            // coloured by this span as well as by updateDrawState.
            ForegroundColorSpan spanColor = new ForegroundColorSpan(ResourcesUtil.getResources().getColor(R.color.global_customize_fixed_color_link));
            spanStr.setSpan(spanColor, start, start + tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, which is why this call comes
        // ahead of the layout inflation below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getIntent() != null) {
            uuid = getIntent().getStringExtra("wifi_uuid");
            deviceType = getIntent().getStringExtra("device_type");
            // The current value false is the default, so a missing extra leaves bluetooth off.
            bluetooth = getIntent().getBooleanExtra("device_bluetooth", bluetooth);
            TGLog.i("DeviceProgressFragment", "mType === " + deviceType);
        }
        TGLog.i("DeviceProgressFragment", "onCreate: mUUID = " + uuid + ", mType = " + deviceType);
        setContentView(com.tg.app.R.layout.activity_add_device_failed);
        hideActionBar();
        // The views must exist before initContactCustomer looks them up. The type query runs last,
        // so the contact card is decided with whatever deviceType the intent carried.
        initView();
        initContactCustomer();
        // Without a type, getFailTipText cannot pick the Wi-Fi or 4G wording, so the type is
        // fetched by uuid.
        if (StringUtils.isEmpty(deviceType)) {
            queryDeviceType();
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("mode", "bind_app");
        param.put("event", "bind_failed");
        LogUtils.uploadLog(param);
    }

    /**
     * Bluetooth wins over everything else. Lamps, lp lock bells, active door bells, Wi-Fi devices
     * and an empty type get the generic tip, and any other type gets the 4G tip.
     */
    public final String getFailTipText() {
        String tip;
        if (bluetooth) {
            tip = ResourcesUtil.getString(R.string.please_lock_dell_bluetooth_ensure);
        } else if (DeviceTypeHelper.isLamp(deviceType)
                || DeviceTypeHelper.isLpLockBell(deviceType)
                || DeviceTypeHelper.isActiveDoorBellDevice(deviceType)
                || DeviceTypeHelper.isWifiDevice(deviceType)
                || StringUtils.isEmpty(deviceType)) {
            tip = ResourcesUtil.getString(R.string.please_add_device_faild_tip);
        } else {
            tip = ResourcesUtil.getString(R.string.please_add_4g_device_faild_tip);
        }

        return tip;
    }

    /**
     * Removes a trailing "&4g" or "&4G" of three characters. For example, "AB12&4g" becomes
     * "AB12". Null or empty is returned unchanged.
     */
    public final String getUuidWithout4g() {
        if (StringUtils.isEmpty(GlobalAddFailedActivity.this.uuid)) {
            return GlobalAddFailedActivity.this.uuid;
        }

        String uuidWithout4g = GlobalAddFailedActivity.this.uuid;
        if (GlobalAddFailedActivity.this.uuid.endsWith("&4g")
                || GlobalAddFailedActivity.this.uuid.endsWith("&4G")) {
            uuidWithout4g = uuidWithout4g.substring(0, uuidWithout4g.length() - 3);

            return uuidWithout4g;
        }

        return uuidWithout4g;
    }

    public final void updateFailTip() {
        String tip = getFailTipText();
        TextView failTips = findViewById(com.tg.app.R.id.text_add_faild_tip);
        failTips.setText(tip);
    }

    public final void queryDeviceType() {
        // On success the fetched type is stored and the tip refreshed. On error or an unknown
        // uuid, updateFailTip runs with the type still empty, which gives the generic tip.
        DeviceTypeQuery.create().request(uuid, new DeviceTypeQuery.Callback() {
            @Override
            public void onSuccess(@NonNull DeviceTypeBean bean) {
                deviceType = bean.getDevice_type();
                refreshFailTip();
            }

            @Override
            public void onError(int code, String message) {
                updateFailTip();
            }

            @Override
            public void onUuidNotFound() {
                updateFailTip();
            }
        });
    }

    /**
     * Returns true and stores the uuid only when the uuid is non-empty, the zone is not one of the
     * four listed, and the uuid contains "&4g" or "&4G" or the type is 4G.
     */
    public final boolean saveLast4GAddFail(String addingDeviceUuid) {
        if (StringUtils.isEmpty(addingDeviceUuid)) {
            return false;
        }

        if (!isNonChinaTimeZone()) {
            return false;
        }

        boolean is4GDevice = addingDeviceUuid.contains("&4g")
                || addingDeviceUuid.contains("&4G")
                || DeviceTypeHelper.is4GDevice(deviceType);
        if (is4GDevice) {
            // 添加了4G设备
            PreferenceUtil.setString(this, PREF_LAST_4G_ADD_FAIL_KEY, addingDeviceUuid);
        }

        return is4GDevice;
    }

    public final void refreshFailTip() {
        if (!StringUtils.isEmpty(deviceType)) {
            updateFailTip();
        }
    }

    public final void requestOnlineServiceUrl() {
        // Without a uuid there is nothing to look up, so no loading indicator is shown and no
        // request is sent.
        if (StringUtils.isEmpty(uuid)) {
            TGLog.i("GlobalAddFailedActivity", "getOnlineServiceUrl: uuid empty");
            return;
        }

        String tz = TimeZoneBean.getTimeZone();
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        // The server gets the uuid without its "&4g" or "&4G" suffix, together with the zone from
        // TimeZoneBean.
        params.put("uuid", getUuidWithout4g());
        params.put("timezone", tz);
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can touch views. Each of the three callbacks hides the loading indicator shown
        // above.
        TGHttp.getInstance().getOnlineServiceUrl(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<OnlineServiceUrlBean>() {
                    @Override
                    public void onSuccess(OnlineServiceUrlBean bean) {
                        GlobalAddFailedActivity.this.hideLoading();
                        // The page is opened only for a non-null bean with a non-empty URL;
                        // otherwise the success is silent.
                        if (bean != null && !StringUtils.isEmpty(bean.getUrl())) {
                            openOnlineServicePage(bean.getUrl(), bean.getUuid(), String.valueOf(bean.getDeviceId()));
                        }
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        super.onResponseError(code, message);
                        GlobalAddFailedActivity.this.hideLoading();
                    }

                    @Override
                    public void onOtherError(String message) {
                        super.onOtherError(message);
                        GlobalAddFailedActivity.this.hideLoading();
                    }
                });
    }

    /**
     * Returns false only for the four listed zone IDs; a null default zone counts as non-matching
     * and gives true.
     */
    public final boolean isNonChinaTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        if (tz == null) {
            return true;
        }

        String tzId = tz.getID();
        if ("Asia/Shanghai".equals(tzId) || "Asia/Chongqing".equals(tzId) || "Asia/Harbin".equals(tzId) || "Asia/Urumqi".equals(tzId)) {
            return false;
        }

        return true;
    }

    public final void onContactCustomerClicked(View view) {
        requestOnlineServiceUrl();
    }

    public final void initContactCustomer() {
        CardView containerView = findViewById(com.tg.app.R.id.card_view_contact_customer);
        Button contactCustomerBtn = findViewById(com.tg.app.R.id.btn_contact_customer);
        // Stops quietly if the layout lacks either view. In that case saveLast4GAddFail is not
        // called and nothing is stored.
        if (null == containerView || null == contactCustomerBtn) {
            return;
        }

        // Besides deciding visibility, this call writes the uuid to preferences when it returns
        // true.
        boolean is4GAddFail = saveLast4GAddFail(uuid);
        if (is4GAddFail)  {
            containerView.setVisibility(View.VISIBLE);
            contactCustomerBtn.setOnClickListener(this::onContactCustomerClicked);
        } else {
            containerView.setVisibility(View.GONE);
        }
    }
}
