/*
 * Renders the device header on the settings page (name, type label, Wi-Fi signal and battery text)
 * and a service area beneath it, and routes taps on those parts to settings, service or web pages.
 * Callers first pass data through setDeviceInfo, which stores deviceItem and mDeviceSettingsInfo;
 * setDeviceState and every click handler read those two fields. setDeviceState fills the area from
 * the first source that applies: entrance icons, iconEntranceBeans, server-supplied status data,
 * or fixed cloud/AI/4G/car tiles built from device flags. Tile taps end in
 * DeviceSettingHelper.doJump, ActivityHelper pages, or the browser when foreignServiceHook is set.
 */
package com.tg.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.welveto.custom.base.ServiceBought;
import com.zaldefen.helper.BatteryHelper;
import com.ixdevex.icam.core.common.util.ColorUtils;
import com.ixdevex.icam.data.devicemanage.info.model.BatteryStatusInfo;
import com.ixdevex.icam.data.devicemanage.info.model.DeviceSignalLevel;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.device.settings.DeviceSettingHelper;
import com.tg.app.activity.device.settings.DeviceSettingsActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.UriUtil;
import com.tg.app.widget.ServiceStatusItem;
import com.tg.app.widget.VerticalServiceStatusList;
import com.tg.appcommon.android.AbAppUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.helper.SpmHelper;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.ServiceStatusData;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是设置页面，上部分显示设备信息模块
 */
public class DeviceInfoView extends LinearLayout {

    /**
     * Source tags that the tile click handlers pass to jumpToServiceSettings alongside a numeric
     * type.
     */
    public static final String SIM_SERVICE = "sim_service";
    public static final String AI_SERVICE = "ai_service";
    public static final String CAR_SERVICE = "car_service";
    public static final String DEVICE_SETTINGS = "device_settings";
    public static final String CLOUD_SERVICE = "cloud_service";

    /**
     * Both this and deviceItem are null until setDeviceInfo runs. Every click handler reads them,
     * so taps that arrive earlier reach the helpers with null data.
     */
    public DeviceSettingsInfo mDeviceSettingsInfo;
    public DeviceItem deviceItem;
    /**
     * Inflated with attachToRoot true, so LayoutInflater returns this view itself; rootView and
     * this are the same object.
     */
    public View rootView;

    /**
     * Bound once in initViews. Each group of layout, icon, title and subtitle fields below forms
     * one fixed service tile inside serviceAllLayout.
     */
    public TextView deviceName;
    public TextView deviceNameType;
    public TextView signalText;
    public TextView batteryText;
    public View serviceAllLayout;
    public View cloudServiceLayout;
    public ImageView cloudServiceIcon;
    public TextView cloudServiceTv;
    public TextView cloudServiceTvSub;
    public View aiServiceLayout;
    public ImageView aiServiceIcon;
    public TextView aiServiceTv;
    public TextView aiServiceTvSub;

    public View s4GServiceLayout;
    public ImageView s4GServiceIcon;
    public TextView s4GServiceTv;
    public TextView s4GServiceTvSub;

    public View carServiceLayout;
    public ImageView carServiceIcon;
    public TextView carServiceTv;
    public TextView carServiceTvSub;

    /**
     * Data-driven list used by the first three branches of setDeviceState, as an alternative to
     * the fixed tiles in serviceAllLayout.
     */
    public VerticalServiceStatusList serviceStatusList;

    /**
     * Each constructor path runs initViews exactly once; the two-argument form delegates to the
     * three-argument form with defStyleAttr 0.
     */
    public DeviceInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public DeviceInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Hides both service areas. A later setDeviceState call can make either one VISIBLE again, so
     * call order decides the final state.
     */
    public void hideFunction() {
        serviceAllLayout.setVisibility(GONE);
        serviceStatusList.setVisibility(GONE);
    }

    public void setDeviceName(String name) {
        deviceName.setText(name);
    }

    /**
     * Battery devices swap the type label for the signal and battery lines; those lines start
     * empty and are filled later by setDeviceSignalInfo and setDeviceBatteryInfo.
     */
    public void setDeviceInfo(DeviceItem deviceItem, DeviceSettingsInfo deviceSettingsInfo) {
        this.deviceItem = deviceItem;
        this.mDeviceSettingsInfo = deviceSettingsInfo;
        updateDeviceTypeText();
        if (DeviceHelper.isBatteryDevice(deviceItem)) {
            deviceNameType.setVisibility(View.GONE);
            signalText.setVisibility(View.VISIBLE);
            batteryText.setVisibility(View.VISIBLE);
        } else {
            deviceNameType.setVisibility(View.VISIBLE);
            signalText.setVisibility(View.GONE);
            batteryText.setVisibility(View.GONE);
        }
    }

    /**
     * Branches are tried in order and the first match returns, so at most one service source is
     * shown per call. With a null deviceItem nothing changes. The fixed tiles are reached only
     * when useServiceIcon is false. If useServiceIcon is true but its status data is empty, no
     * view is touched and both areas keep their previous visibility.
     */
    public void setDeviceState(Activity activity) {
        if (deviceItem != null) {
            // Rows come from getServices(). Text color is fixed to one constant instead of a
            // per-item value, and the arrow flag is always false.
            if (deviceItem.hasEntranceIcon()) {
                List<ServiceStatusItem> serviceList = new ArrayList<>();
                List<IconEntranceBean> services = deviceItem.getServices();
                for (IconEntranceBean item : services) {
                    serviceList.add(new ServiceStatusItem(
                            item.getIcon(),
                            item.getText(),
                            ColorUtils.parseColor("#0E1012"),
                            ColorUtils.parseColor(item.backgroundColor()),
                            false,
                            item.getCollapsed(),
                            item.getBadge()
                    ));
                }
                serviceStatusList.setServiceStatusData(serviceList);
                // The click position indexes the same captured services list the rows were built
                // from, so row order and lookup order match.
                serviceStatusList.setOnServiceStatusClickListener((position, isOpen) -> {
                    openEntranceIconService(services, activity, position, isOpen);
                });
                serviceStatusList.setVisibility(View.VISIBLE);
                return;
            }

            // The guard checks getServices(), but the rows are built from iconEntranceBeans. If
            // that field is null, an empty list is still made VISIBLE.
            if (deviceItem.getServices() != null && !deviceItem.getServices().isEmpty()) {
                List<ServiceStatusItem> serviceList = new ArrayList<>();
                List<IconEntranceBean> iconEntranceBeans = deviceItem.iconEntranceBeans;
                if (iconEntranceBeans != null) {
                    for (IconEntranceBean item : iconEntranceBeans) {
                        serviceList.add(new ServiceStatusItem(
                                item.getIcon(),
                                item.getText(),
                                ColorUtils.parseColor(item.getTextColor()),
                                ColorUtils.parseColor(item.backgroundColor()),
                                false,
                                item.getCollapsed(),
                                item.getBadge()
                        ));
                    }
                }

                serviceStatusList.setServiceStatusData(serviceList);
                // onServiceStatusItemClick reads deviceItem.iconEntranceBeans by position, which
                // relies on the rows above being added in the same order.
                serviceStatusList.setOnServiceStatusClickListener((position, isOpen) -> {
                    onServiceStatusItemClick(activity, position, isOpen);
                });
                serviceStatusList.setVisibility(View.VISIBLE);
                return;
            }

            if (deviceItem.useServiceIcon) {
                List<ServiceStatusData> serviceStatusDataCompat = deviceItem.getServiceStatusDataCompat(DeviceItem.ServiceStatusSource.DEVICE_SETTING);

                if (serviceStatusDataCompat != null && !serviceStatusDataCompat.isEmpty()) {

                    List<ServiceStatusItem> serviceList = new ArrayList<>();
                    for (ServiceStatusData item : serviceStatusDataCompat) {
                        // For this source the arrow flag comes from the data, while collapsed is
                        // always false and the badge is always null.
                        serviceList.add(new ServiceStatusItem(
                                item.getIcon(),
                                item.getMsg(),
                                ColorUtils.parseColor(item.getMsgColor()),
                                ColorUtils.parseColor(item.getBgColor()),
                                item.isRightArrowShowing(),
                                false,
                                null
                        ));
                    }
                    serviceStatusList.setServiceStatusData(serviceList);
                    serviceStatusList.setOnServiceStatusClickListener((position, isOpen) -> {
                        openServiceStatusData(serviceStatusDataCompat, activity, position, isOpen);
                    });
                    serviceStatusList.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                // Fixed-tile path. The container is visible only when local AP connection is
                // disabled, and all four tiles are reset to GONE so only the branch below reopens
                // one.
                if (!CameraHub.getInstance().isEnableLocalApConnect()) {
                    serviceAllLayout.setVisibility(View.VISIBLE);
                } else {
                    serviceAllLayout.setVisibility(View.GONE);
                }

                cloudServiceLayout.setVisibility(View.GONE);
                aiServiceLayout.setVisibility(View.GONE);
                s4GServiceLayout.setVisibility(View.GONE);
                carServiceLayout.setVisibility(View.GONE);

                // Car devices get only the car tile and skip the 4G and cloud/AI checks.
                if (DeviceHelper.isCar(deviceItem)) {
                    setCarDeviceState(activity);
                    return;
                }

                // Because && binds tighter than ||, the third clause only holds when is4GDevice is
                // already true. The test therefore reduces to is4GDevice or is4GBirdFeederDevice.
                if (DeviceHelper.is4GDevice(deviceItem) || DeviceHelper.is4GBirdFeederDevice(deviceItem) ||
                        DeviceHelper.isBirdFeeder(deviceItem) && DeviceHelper.is4GDevice(deviceItem)) {
                    // The 4G tile stays hidden only when both conditions hold. For example,
                    // actived 1 with a non-empty iccid still reaches set4GDeviceState, and so does
                    // actived 2 with no iccid.
                    if (deviceItem.actived != 2 && StringUtils.isEmpty(deviceItem.iccid)) {
                        s4GServiceLayout.setVisibility(View.GONE);
                    } else {
                        set4GDeviceState(activity);
                    }
                } else {
                    // PicLockBell devices get no tile here. The feed checks must run after
                    // setAIDeviceState because that method sets the cloud and AI tile visibility,
                    // which these lines then override.
                    if (!DeviceHelper.isPicLockBell(deviceItem)) {
                        setAIDeviceState(activity);
                        if (DeviceItemHelper.isSimpleFeedDevice(deviceItem)) {
                            cloudServiceLayout.setVisibility(View.GONE);
                            aiServiceLayout.setVisibility(View.GONE);
                        } else if (DeviceItemHelper.isFeedDevice(deviceItem)) {
                            aiServiceLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null level shows the failure string; otherwise the level is formatted into the prefix
     * resource.
     */
    public void setDeviceSignalInfo(DeviceSignalLevel wifiSignal) {
        if (wifiSignal == null) {
            signalText.setText(R.string.device_info_wifi_strength_fail);
        } else {
            signalText.setText(com.blankj.utilcode.util.StringUtils.getString(
                    R.string.device_info_wifi_strength_prefix, wifiSignal.getSignalLevel()));
        }
    }

    public void setDeviceBatteryInfo(BatteryStatusInfo batteryStatusInfo) {
        // A value of -1 in either mode or electric quantity counts as unknown and shows the
        // failure text. Only fully known values reach BatteryHelper, which writes into
        // batteryText.
        if (null == batteryStatusInfo || -1 == batteryStatusInfo.getMode() || -1 == batteryStatusInfo.getElectricQuantity()) {
            batteryText.setText(R.string.device_info_battery_fail);
        } else {
            BatteryHelper.setBattery(false, batteryText, batteryStatusInfo.getMode(), batteryStatusInfo.getElectricQuantity(), true);
        }
    }

    /**
     * Builds a DeviceSettingsInfo holding only id and uuid as the extra. It casts getContext() to
     * Activity, so this view must have been inflated with an Activity context or the cast throws.
     */
    public void openStudyAssistantService(DeviceItem data) {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = data.id;
        deviceSettingsInfo.uuid = data.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        if (CameraHub.getInstance().isEnableLocalApConnect()) {
            s4GServiceLayout.setVisibility(View.GONE);
        }
        // A configured URL wins; an empty config falls back to the built-in relative path.
        String url = TGGlobalConfigHelper.getInstance().getLearning_assistance_service();
        if (StringUtils.isEmpty(url)) {
            url = "/webview/services/ai/learning-assistant";
        }
        UriUtil.openServePlayImpl((Activity) getContext(), intent, url, "", 0);
    }

    /**
     * 设置4G服务入口
     */
    private void set4GDeviceState(Activity activity) {
        // The tile is made visible first and then hidden again under local AP connection, so local
        // AP mode always ends with it GONE.
        s4GServiceLayout.setVisibility(View.VISIBLE);
        if (CameraHub.getInstance().isEnableLocalApConnect()) {
            s4GServiceLayout.setVisibility(View.GONE);
        }

        String serviceTvSub;
        int serviceTvColor;
        Drawable serviceIcon;
        // Status comes from sim_server_data. With data present and lifetime traffic, a
        // cloud-supporting device keeps the enabled text and main color but uses the cloud-video
        // icon. A device without cloud support drops back to the subscription text, gray color and
        // gray icon.
        if (deviceItem.sim_server_data != null) {
            serviceTvSub = ResourcesUtil.getString(R.string.service_enabled);
            serviceTvColor = getResources().getColor(R.color.global_customize_main_color);
            serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_4g_vip_main_color);
            if (DeviceHelper.isLifetimeTraffic(deviceItem)) {
                if (DeviceHelper.is4GSupportCloud(deviceItem)) {
                    serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_cloud_video_main_color);
                } else {
                    serviceTvSub = ResourcesUtil.getString(R.string.text_service_subscription);
                    serviceTvColor = getResources().getColor(R.color.global_customize_fixed_color_dark_gray);
                    serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_cloud_video_dark_gray);
                }
            }
        } else {
            serviceTvSub = ResourcesUtil.getString(R.string.text_service_subscription);
            serviceTvColor = getResources().getColor(R.color.global_customize_fixed_color_dark_gray);
            serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_4g_vip_dark_gray);
            if (DeviceHelper.isLifetimeTraffic(deviceItem)) {
                serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_cloud_video_dark_gray);
            }
        }
        s4GServiceIcon.setImageDrawable(serviceIcon);
        s4GServiceTv.setTextColor(serviceTvColor);
        // The title changes only for lifetime traffic or bird feeders. Other devices keep whatever
        // text the layout or an earlier call left in place.
        if (DeviceHelper.isLifetimeTraffic(deviceItem)) {
            s4GServiceTv.setText(R.string.text_label_cloud_video);
        } else if (DeviceHelper.is4GBirdFeederDevice(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
            s4GServiceTv.setText(R.string.device_4g_birdfeede);
        }
        s4GServiceTvSub.setText(serviceTvSub);
        s4GServiceLayout.setOnClickListener(v -> onSimServiceClick(activity, v));
    }


    /**
     * The car tile has two states: enabled in the main color when car_server_data exists,
     * otherwise subscription in dark gray.
     */
    private void setCarDeviceState(Activity activity) {
        carServiceLayout.setVisibility(View.VISIBLE);
        String carServiceSubText;
        int carServiceTvColor;
        Drawable carServiceIcon;
        if (deviceItem.car_server_data != null) {
            carServiceSubText = ResourcesUtil.getString(R.string.service_enabled);
            carServiceTvColor = getResources().getColor(R.color.global_customize_main_color);
            carServiceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_car_vip_main_color);
        } else {
            carServiceTvColor = getResources().getColor(R.color.global_customize_fixed_color_dark_gray);
            carServiceSubText = ResourcesUtil.getString(R.string.text_service_subscription);
            carServiceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_car_vip_dark_gray);
        }
        this.carServiceIcon.setImageDrawable(carServiceIcon);
        carServiceTv.setTextColor(carServiceTvColor);
        carServiceTvSub.setText(carServiceSubText);
        carServiceLayout.setOnClickListener(v -> onCarServiceClick(activity, v));
    }

    /**
     * Fills both the cloud tile and the AI tile. AI is shown only when showAI is true and local AP
     * connection is off.
     */
    private void setAIDeviceState(Activity activity) {
        if (CameraHub.getInstance().isEnableLocalApConnect()) {
            cloudServiceLayout.setVisibility(View.GONE);
        } else {
            cloudServiceLayout.setVisibility(View.VISIBLE);
        }
        // 电池设备、锁铃、台灯和喂鸟器不显示ai服务
        boolean showAI = !(DeviceHelper.isBatteryDevice(deviceItem)
                || DeviceHelper.isLockBell(deviceItem)
                || DeviceHelper.isLamp(deviceItem)
                || DeviceHelper.isBirdFeeder(deviceItem));
        if (showAI) {
            aiServiceLayout.setVisibility(View.VISIBLE);
            if (CameraHub.getInstance().isEnableLocalApConnect()) {
                aiServiceLayout.setVisibility(View.GONE);
            }
        } else {
            aiServiceLayout.setVisibility(View.GONE);
        }

        String serviceTvSub;
        int serviceTvColor;
        Drawable serviceIcon;
        // Lamps and bird feeders take their status from hasLampServer or hasBirdFeederServer, and
        // lamps swap in the study-assistant icons.
        if (DeviceHelper.isLamp(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
            if (DeviceHelper.hasLampServer(deviceItem) || DeviceHelper.hasBirdFeederServer(deviceItem)) {
                serviceTvSub = ResourcesUtil.getString(R.string.service_enabled);
                serviceTvColor = getResources().getColor(R.color.global_customize_main_color);
                serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_vip_server);
                if (DeviceHelper.isLamp(deviceItem)) {
                    serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_global_study_assistant_service_flag);
                }
            } else {
                serviceTvSub = ResourcesUtil.getString(R.string.text_service_subscription);
                serviceTvColor = getResources().getColor(R.color.global_customize_fixed_color_dark_gray);
                serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_vip_no_server);
                if (DeviceHelper.isLamp(deviceItem)) {
                    serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_global_study_assistant_service_dark_gray);
                }
            }
        } else {
            // Grouped as (server_bought present and server == 0) or no server_data or
            // isNoSDCardServer. For example, server_bought.server 1 with null server_data takes
            // this branch, and the subtitle then becomes the extended_use string.
            if (deviceItem.server_bought != null && deviceItem.server_bought.server == 0 || deviceItem.server_data == null
                    || DeviceItemHelper.isNoSDCardServer(deviceItem)) {
                serviceTvSub = ResourcesUtil.getString(R.string.text_service_subscription);
                if (deviceItem.server_bought != null && deviceItem.server_bought.server == 1) {
                    serviceTvSub = ResourcesUtil.getString(R.string.extended_use);
                }
                serviceTvColor = getResources().getColor(R.color.global_customize_fixed_color_dark_gray);
                serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_cloud_video_dark_gray);
                if (DeviceHelper.isLamp(deviceItem)) {
                    serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_global_study_assistant_service_dark_gray);
                } else if (DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isDoorBell(deviceItem)) {
                    if (DeviceHelper.isActiveDoorBellDevice(deviceItem)) {
                        serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_cloud_video_dark_gray);
                    } else {
                        serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_vip_no_server);
                    }
                }
            } else {
                serviceTvSub = ResourcesUtil.getString(R.string.service_enabled);
                serviceTvColor = getResources().getColor(R.color.global_customize_main_color);
                serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_cloud_video_main_color);
                if (DeviceHelper.isLamp(deviceItem)) {
                    serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_global_study_assistant_service_flag);
                } else if (DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isDoorBell(deviceItem)) {
                    if (DeviceHelper.isActiveDoorBellDevice(deviceItem)) {
                        serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_cloud_video_main_color);
                    } else {
                        serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_vip_server);
                    }
                }
            }
        }

        cloudServiceIcon.setImageDrawable(serviceIcon);
        cloudServiceTv.setTextColor(serviceTvColor);
        cloudServiceTvSub.setText(serviceTvSub);
        // The default cloud-settings listener is replaced below for lamps and for bells and bird
        // feeders. setOnClickListener keeps only the last listener, so this order matters.
        cloudServiceLayout.setOnClickListener(v -> onCloudServiceClick(activity, v));
        if (DeviceHelper.isLamp(deviceItem)) {
            cloudServiceTv.setText(R.string.txt_study_assistant_service);
            cloudServiceLayout.setOnClickListener(v -> onStudyAssistantClick(v));
        } else if (DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isDoorBell(deviceItem) || DeviceHelper
                .isBirdFeeder(deviceItem)) {
            cloudServiceTv.setText(R.string.txt_vip);

            // Runs after the VIP title is set, so an active doorbell ends up labelled as cloud
            // video while its tap still opens the VIP page.
            if (DeviceHelper.isActiveDoorBellDevice(deviceItem)) {
                cloudServiceTv.setText(R.string.text_label_cloud_video);
            }
            cloudServiceLayout.setOnClickListener(v -> onVipClick(v));
        }
        //ai 设置
        if ((deviceItem.server_bought != null && deviceItem.server_bought.ai_server == 0) || deviceItem.ai_server_data == null) {
            serviceTvSub = ResourcesUtil.getString(R.string.text_service_subscription);
            serviceTvColor = getResources().getColor(R.color.global_customize_fixed_color_dark_gray);
            serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_ai_service_dark_gray);
        } else {
            serviceTvSub = ResourcesUtil.getString(R.string.service_enabled);
            serviceTvColor = getResources().getColor(R.color.global_customize_main_color);
            serviceIcon = ResourcesUtil.getDrawable(R.drawable.ic_brirolin_global_icon_ai_service_main_color);
        }

        aiServiceIcon.setImageDrawable(serviceIcon);
        aiServiceTv.setTextColor(serviceTvColor);
        aiServiceTvSub.setText(serviceTvSub);
        aiServiceLayout.setOnClickListener(v -> onAiServiceClick(activity, v));
    }

    /**
     * Lifetime-traffic devices show a fixed smart-camera string; others show DeviceHelper's type
     * name. A null deviceItem hides the label.
     */
    public final void updateDeviceTypeText() {
        //设置设备类型
        if (deviceItem != null) {
            String deviceNameText = DeviceHelper.isLifetimeTraffic(deviceItem) ? ResourcesUtil.getString(R.string.device_smart_camera) : DeviceHelper.getDeviceTypeName(deviceItem);
            deviceNameType.setText(deviceNameText);
        } else {
            deviceNameType.setVisibility(GONE);
        }
    }

    public final void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is attached to this view, so the plain findViewById calls below search the
        // same inflated tree as rootView.findViewById.
        rootView = layoutInflater.inflate(com.tg.app.R.layout.layout_device_info, this, true);

        deviceName = rootView.findViewById(com.tg.app.R.id.text_setting_device_info);
        deviceNameType = findViewById(com.tg.app.R.id.device_name_type);

        signalText = findViewById(com.tg.app.R.id.signal);
        batteryText = findViewById(com.tg.app.R.id.electricQuantity);

        serviceAllLayout = findViewById(com.tg.app.R.id.service_all_layout);

        cloudServiceLayout = findViewById(com.tg.app.R.id.cloud_service_layout);
        cloudServiceIcon = findViewById(com.tg.app.R.id.cloud_service_icon);
        cloudServiceTv = findViewById(com.tg.app.R.id.cloud_service_tv);
        cloudServiceTvSub = findViewById(com.tg.app.R.id.cloud_service_tv_sub);

        aiServiceLayout = findViewById(com.tg.app.R.id.ai_service_layout);
        aiServiceIcon = findViewById(com.tg.app.R.id.ai_service_icon);
        aiServiceTv = findViewById(com.tg.app.R.id.ai_service_tv);
        aiServiceTvSub = findViewById(com.tg.app.R.id.ai_service_tv_sub);

        s4GServiceLayout = findViewById(com.tg.app.R.id.s4G_service_layout);
        s4GServiceIcon = findViewById(com.tg.app.R.id.s4G_service_icon);
        s4GServiceTv = findViewById(com.tg.app.R.id.s4G_ervice_tv);
        s4GServiceTvSub = findViewById(com.tg.app.R.id.s4G_service_tv_sub);

        carServiceLayout = findViewById(com.tg.app.R.id.car_service_layout);
        carServiceIcon = findViewById(com.tg.app.R.id.car_service_icon);
        carServiceTv = findViewById(com.tg.app.R.id.car_service_tv);
        carServiceTvSub = findViewById(com.tg.app.R.id.car_service_tv_sub);

        serviceStatusList = findViewById(com.tg.app.R.id.serverList);

        // Both the header row and the name text open device settings through the same path.
        findViewById(com.tg.app.R.id.rl_settings_device_info).setOnClickListener(this::onSettingsClick);
        deviceName.setOnClickListener(this::onDeviceNameClick);
    }

    public final void onSettingsClick(View view) {
        openDeviceSettings();
    }

    public final void onDeviceNameClick(View view) {
        openDeviceSettings();
    }

    public final void onStudyAssistantClick(View view) {
        openStudyAssistantService(deviceItem);
    }

    /**
     * Each tile handler passes its own numeric type to jumpToServiceSettings. Type 7 is the only
     * one that also gets an spm extra there.
     */
    public final void onCloudServiceClick(Activity activity, View view) {
        jumpToServiceSettings(activity, 7, CLOUD_SERVICE);
    }

    public final void onSimServiceClick(Activity activity, View view) {
        jumpToServiceSettings(activity, 18, SIM_SERVICE);
    }

    public final void onCarServiceClick(Activity activity, View view) {
        jumpToServiceSettings(activity, 23, CAR_SERVICE);
    }

    public final void onAiServiceClick(Activity activity, View view) {
        jumpToServiceSettings(activity, 12, AI_SERVICE);
    }

    /**
     * Prefers the live DeviceSettingsActivity, looked up by simple class name, as the launching
     * activity. Otherwise it falls back to getNoFinishActivity, then jumps with type 0.
     */
    public final void openDeviceSettings() {
        Activity topActivity = TGApplicationBase.getInstance().getActivity(DeviceSettingsActivity.class.getSimpleName());
        if (topActivity == null) {
            topActivity = TGApplicationBase.getInstance().getNoFinishActivity();
        }
        DeviceSettingHelper.doJump(topActivity, 0, mDeviceSettingsInfo, deviceItem);
    }

    /**
     * A non-empty foreignServiceHook overrides the tapped row and opens that hook in the browser.
     * Otherwise the row URL is used, and CLOUD types get the spm query appended, for example
     * "/pay" becomes "/pay?spm=set.main.cloudstorage".
     */
    public final void onServiceStatusItemClick(Activity activity, int position, boolean isOpen) {
        IconEntranceBean iconEntranceBean = deviceItem.iconEntranceBeans.get(position);
        if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(activity, deviceItem.foreignServiceHook);
        } else {
            DeviceHelper.UIServiceType serviceType = DeviceHelper.getServiceType(deviceItem,
                    iconEntranceBean.getServiceType());

            String url = iconEntranceBean.getUrl();
            if (serviceType == DeviceHelper.UIServiceType.CLOUD) {
                url = url + "?spm=set.main.cloudstorage";
            }
            ActivityHelper.openCloudServicePage(activity, deviceItem, url);
        }
    }

    /**
     * Uses the same hook override. Instead of appending a query, it asks SpmHelper for spm and
     * event type from the service type and subtype, with SETTINGS as the origin, and passes both
     * to the page.
     */
    public final void openEntranceIconService(List<IconEntranceBean> services, Activity activity, int position, boolean isOpen) {
        IconEntranceBean iconEntranceBean = services.get(position);
        if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(activity, deviceItem.foreignServiceHook);
        } else {
            String url = iconEntranceBean.getUrl();
            SpmHelper.ServiceSpmInfo serviceSpmInfo = SpmHelper.getServiceSpmInfo(iconEntranceBean.getServiceType(), iconEntranceBean.getSubServiceType(), deviceItem, SpmHelper.SpmFrom.SETTINGS);
            ActivityHelper.openCloudServicePage(activity, deviceItem, url, serviceSpmInfo.getSpm(), serviceSpmInfo.getEventType());
        }
    }

    /**
     * Mirrors onServiceStatusItemClick, but reads the type and URL from the captured
     * ServiceStatusData list at the tapped position.
     */
    public final void openServiceStatusData(List<ServiceStatusData> serviceStatusData, Activity activity, int position, boolean isOpen) {
        ServiceStatusData statusData = serviceStatusData.get(position);
        if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(activity, deviceItem.foreignServiceHook);
        } else {
            DeviceHelper.UIServiceType serviceType = DeviceHelper.getServiceType(deviceItem,
                    statusData.getType());

            String url = statusData.getUrl();
            if (serviceType == DeviceHelper.UIServiceType.CLOUD) {
                url = url + "?spm=set.main.cloudstorage";
            }
            ActivityHelper.openCloudServicePage(activity, deviceItem, url);
        }
    }

    /**
     * Opens the VIP service page using this view's own context rather than a passed-in Activity.
     */
    public final void onVipClick(View v) {
        ActivityHelper.openVIPService(getContext(), deviceItem);
    }

    /**
     * Every jump marks the settings page as its origin; the spm extra is added only for type 7.
     * The intent, type and stored settings data are then handed to DeviceSettingHelper.doJump.
     */
    public final void jumpToServiceSettings(Activity activity, int type, String source) {
        Intent intent = new Intent();
        intent.putExtra("cloud_service_from", "cloud_service_from_setting_page");
        if (type == 7) {
            intent.putExtra("arg_spm", "set.main.cloudstorage");
        }

        DeviceSettingHelper.doJump(intent, activity, type, mDeviceSettingsInfo, deviceItem, null);
    }
}
