/*
 * Binds a device list shown as cards in a RecyclerView, choosing among a camera card, a doorbell
 * card that also lists recent events, and an add-device card. For each device card,
 * onBindViewHolder first looks up a stored firmware-upgrade record for the device in ObjectBox. If
 * one exists, deviceUpdateItem turns the card into an upgrade-status panel and clears its tap
 * handlers; otherwise the preview, the offline or closed mask and each button's click handler are
 * set. Both paths then set the type text, the share, settings, track and low-battery views, the
 * service alert and the service buttons. Because holders are recycled, each bind sets again the
 * view states it touches, and taps go to the listeners inherited from DeviceAdapter or open
 * activities directly.
 */
package com.tg.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.base.DeviceNoticeBean;
import com.welveto.custom.constant.DeviceNoticeConstants;
import com.joooonho.SelectableRoundedImageView;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.bean.FirmwareUpgrade_;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.LogUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.app.widget.CommItemDecoration;
import com.tg.appcommon.android.DimenUtil;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.MessageDataBean;

import io.objectbox.Box;

import java.util.List;

public class DeviceCardAdapter extends DeviceAdapter {

    /**
     * 监控项标识
     *
     */
    private final int IDENTIFY_CONTENT = 1;

    /**
     * Passes the context and list to DeviceAdapter, whose mContext and mList are what the bind
     * code below reads.
     */
    public DeviceCardAdapter(Context context, List<DeviceItem> list) {
        super(context, list);
    }

    /**
     * Maps view types: IDENTIFY_CONTENT (1) gives a camera card, 3 gives a doorbell card, and any
     * other value gives the add card. Rows are inflated with a null parent, so their roots get no
     * layout params from XML; the holder constructors set them through setLayout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == IDENTIFY_CONTENT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_device_card_item, null);
            return new DeviceCardViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_device_card_item_doorbell, null);
            return new DeviceDoorBellViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_device_card_add, null);
            return new CardAddViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A doorbell holder is a subclass of DeviceCardViewHolder, so it also takes this branch;
        // only CardAddViewHolder reaches the else.
        if (holder instanceof DeviceCardViewHolder) {
            final DeviceItem item = mList.get(position);
            // When the box is null no upgrade record is looked up and the card binds normally.
            // findFirst returns only the first record whose deviceId matches the item id.
            Box<FirmwareUpgrade> firmwareUpgradeBox = ObjectBoxUtil.getFirmwareUpgrade();
            FirmwareUpgrade firmwareUpgrade = null;
            if (firmwareUpgradeBox != null){
                firmwareUpgrade = firmwareUpgradeBox.query().equal(FirmwareUpgrade_.deviceId, item.id).build().findFirst();
            }
            final DeviceCardViewHolder cardViewHolder = (DeviceCardViewHolder) holder;
            cardViewHolder.nameText.setText(item.name);
            // Cleared on every bind so a recycled holder does not keep another device's alert; it
            // is shown again further down only when the device has a notice with a non-empty
            // message.
            cardViewHolder.tvAlert.setVisibility(View.GONE);
            // With an upgrade record none of the click handlers below are set, and
            // deviceUpdateItem clears the existing ones, so the card only responds to the upgrade
            // confirmation.
            if (firmwareUpgrade != null) {
                deviceUpdateItem(item, firmwareUpgradeBox, firmwareUpgrade, cardViewHolder);

            } else {
                // Name and preview both report the bound position with IDENTIFY_CONTENT; the
                // position is captured when the holder is bound, not read at click time.
                cardViewHolder.nameText.setOnClickListener(view ->{
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, IDENTIFY_CONTENT);
                    }
                });
                cardViewHolder.previewiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position, IDENTIFY_CONTENT);
                        }
                    }
                });
                // Looked up by uuid before the isLocal branch because both the local and the
                // normal path may draw this bitmap.
                LocalThumbnail localThumbnail = LocalThumbnailUtils.getInstance().getLocalThumbnail(item.uuid);
                // In local mode the card shows only the name and preview: status, car functions,
                // services and tools are hidden, the thumbnail is drawn without the offline effect
                // and all four corners are rounded. The return ends the whole bind here, so none
                // of the later steps run for local cards.
                if (isLocal) {
                    cardViewHolder.statusiv.setVisibility(View.GONE);
                    cardViewHolder.llCarFunctionsLayout.setVisibility(View.INVISIBLE);
                    cardViewHolder.llServiceLayout.setVisibility(View.GONE);
                    cardViewHolder.llToolsLayout.setVisibility(View.GONE);
                    if (localThumbnail != null) {
                        ImageUtils.loadImage(mContext, cardViewHolder.previewiv, localThumbnail.bitmap, false, false);
                    }
                    cardViewHolder.previewiv.setCornerRadiiDP(radius, radius, radius, radius);
                    return;
                } else {
                    cardViewHolder.statusiv.setVisibility(View.VISIBLE);
                }
                // Offline takes precedence over closed: a device with is_online 0 gets the offline
                // icon and text even when is_open is also 0. Doorbells never get either mask. The
                // mask's minimum size is copied from previewlayout, whose getHeight and getWidth
                // are 0 until it has been laid out.
                if (item.is_online == 0 && !DeviceHelper.isDoorBell(item)) {
                    cardViewHolder.maskView.setMinimumHeight(cardViewHolder.previewlayout.getHeight());
                    cardViewHolder.maskView.setMinimumWidth(cardViewHolder.previewlayout.getWidth());
                    cardViewHolder.maskView.setVisibility(View.VISIBLE);
                    cardViewHolder.statusiv.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.icon_device_list_offline));
                    cardViewHolder.offlinetv.setVisibility(View.VISIBLE);
                    cardViewHolder.offlinetv.setText(R.string.camera_offline);
                } else if (item.is_open == 0 && !DeviceHelper.isDoorBell(item)) {
                    cardViewHolder.maskView.setMinimumHeight(cardViewHolder.previewlayout.getHeight());
                    cardViewHolder.maskView.setMinimumWidth(cardViewHolder.previewlayout.getWidth());
                    cardViewHolder.maskView.setVisibility(View.VISIBLE);
                    cardViewHolder.statusiv.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.icon_device_list_close));
                    cardViewHolder.offlinetv.setVisibility(View.VISIBLE);
                    cardViewHolder.offlinetv.setText(R.string.camera_closed);
                } else {
                    // An online, open device, or any doorbell, hides the mask, the status text and
                    // the status icon that a recycled holder may still be showing.
                    cardViewHolder.offlinetv.setVisibility(View.GONE);
                    cardViewHolder.maskView.setVisibility(View.GONE);
                    cardViewHolder.statusiv.setVisibility(View.GONE);
                }

                // Hidden on the normal path; only deviceUpdateItem shows the upgrade panel.
                cardViewHolder.llUpgradeLayout.setVisibility(View.GONE);

                // Both images depend on image_path being non-empty, so with an empty path even a
                // present local thumbnail is not drawn. isEffect is true when the device is
                // offline or closed. The local bitmap wins only when its updatedAt is greater than
                // item.start_time: updatedAt 1700 against start_time 1600 uses the bitmap, while
                // equal values load image_path.
                if (!TextUtils.isEmpty(item.image_path)) {
                    LogUtils.d("position: " + position + " id: " + item.id + " " + item.name + " image_path " + item.image_path);
                    boolean isCar = DeviceHelper.isCar(item);
                    boolean isEffect = item.is_online == 0 || item.is_open == 0;
                    if (localThumbnail != null && localThumbnail.updatedAt > item.start_time) {
                        ImageUtils.loadImage(mContext, cardViewHolder.previewiv, localThumbnail.bitmap, isEffect, isCar);
                    } else {
                        ImageUtils.loadImage(mContext, cardViewHolder.previewiv, item.image_path, isEffect, isCar);
                    }
                }
                // Each of these handlers logs a click event under device_list before it acts.
                cardViewHolder.llMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.onEventClickByName("device_list", "card_list_more");
                        openMore(item);
                    }
                });
                // Puts the device id and uuid into a DeviceSettingsInfo extra and opens the share
                // page through UriUtil. The cast needs mContext to be an Activity for this tap to
                // work.
                cardViewHolder.llShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.onEventClickByName("device_list", "card_share");
                        Intent intent = new Intent();
                        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
                        deviceSettingsInfo.deviceID = item.id;
                        deviceSettingsInfo.uuid = item.uuid;
                        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
                        UriUtil.openServePlayImpl(((Activity) mContext), intent, "#/pages/share/index","",0);
                    }
                });
                cardViewHolder.llTrack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.onEventClickByName("device_list", "card_track");
                        openTrack(item);
                    }
                });
                // Settings report IDENTIFY_CONTENT + 2, that is 3; the car buttons below report 7
                // for local and 6 for network, so the listener tells the taps apart by these sums.
                cardViewHolder.llSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.onEventClickByName("device_list", "card_settings");
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position, IDENTIFY_CONTENT + 2);
                        }
                    }
                });
                cardViewHolder.carLocal.setOnClickListener(view -> {
                    LogUtils.onEventClickByName("device_list", "card_local");
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, IDENTIFY_CONTENT + 6);
                    }
                });
                cardViewHolder.carNet.setOnClickListener(view -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, IDENTIFY_CONTENT + 5);
                    }
                });
                // openWebService gets type 3 from the SIM button, 2 from AI and 1 from cloud; the
                // car button instead builds its own intent with a web page route, a title and type
                // 0.
                cardViewHolder.btn4G.setOnClickListener(view -> {
                    LogUtils.onEventClickByName("device_list", "card_sim_service");
                    openWebService(item,3);
                });
                cardViewHolder.btnCar.setOnClickListener(view -> {
                    LogUtils.onEventClickByName("device_list", "card_car_service");
                    Intent intent = new Intent();
                    DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
                    deviceSettingsInfo.deviceID = item.id;
                    deviceSettingsInfo.uuid = item.uuid;
                    intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
                    intent.putExtra("key_weburl", "#/pages/car/detail");
                    intent.putExtra("key_title", mContext.getString(R.string.settings_device_car));
                    intent.putExtra("ext_cloud_service_type", 0);

                    intent.setClass(mContext, CloudServiceActivity.class);
                    mContext.startActivity(intent);
                });

                cardViewHolder.btnAI.setOnClickListener(view -> {
                    LogUtils.onEventClickByName("device_list", "card_ai_service");
                    openWebService(item,2);
                });

                cardViewHolder.btnCloud.setOnClickListener(view -> {
                    LogUtils.onEventClickByName("device_list", "card_cloud_service");
                    openWebService(item,1);
                });

            }
            // Both paths continue here. The low-battery icon is hidden first and shown again only
            // by the branches below; the preview gets rounded top corners and square bottom
            // corners.
            cardViewHolder.ivLowBattery.setVisibility(View.GONE);
            cardViewHolder.previewiv.setCornerRadiiDP(radius, radius, 0, 0);
            // Car devices always hide settings, show track only when gps_model is 1, and show low
            // battery only for battery car types with low_battery 1.
            if (DeviceTypeHelper.isCar(item.device_type)) {
                cardViewHolder.llSettings.setVisibility(View.GONE);
                if (item.gps_model == 1) {
                    cardViewHolder.llTrack.setVisibility(View.VISIBLE);
                } else {
                    cardViewHolder.llTrack.setVisibility(View.GONE);
                }
                cardViewHolder.llCarFunctionsLayout.setVisibility(View.INVISIBLE);
                if (DeviceTypeHelper.isBatteryDevice(item.device_type) && item.low_battery == 1) {
                    cardViewHolder.ivLowBattery.setVisibility(View.VISIBLE);
                }
            } else {
                // The doorbell layout is only touched when the holder was created as a doorbell
                // holder. Unlike other devices, the doorbell low-battery check does not test the
                // battery device type. The preview is hidden because the event list takes its
                // place.
                if (DeviceHelper.isDoorBell(item)) {
                    if (cardViewHolder instanceof DeviceDoorBellViewHolder) {
                        String doorbellId = String.valueOf(item.id);
                        if (item.low_battery == 1) {  //doorbell
                            cardViewHolder.ivLowBattery.setVisibility(View.VISIBLE);
                        }
                        cardViewHolder.previewiv.setVisibility(View.GONE);
                        DeviceDoorBellViewHolder doorBellViewHolder = (DeviceDoorBellViewHolder) cardViewHolder;
                        // Events come from mDoorbellMaps keyed by the device id as a string, and
                        // are shown only when there is no upgrade record. A null bean, a null item
                        // list or an empty list shows the empty view and hides the list and card.
                        if (mDoorbellMaps != null && firmwareUpgrade == null) {
                            MessageDataBean messageDataBean = mDoorbellMaps.get(doorbellId);
                            if (messageDataBean != null && messageDataBean.getItems() != null && messageDataBean.getItems().size() > 0) {
                                doorBellViewHolder.recyclerView.setVisibility(View.VISIBLE);
                                doorBellViewHolder.emptyView.setVisibility(View.GONE);
                                doorBellViewHolder.cardView.setVisibility(View.VISIBLE);
                                // addItemDecoration appends another decoration on each call, so
                                // the vertical layout manager and the 10 dp spacing are set only
                                // while the inner list has no adapter.
                                if (doorBellViewHolder.recyclerView.getAdapter() == null) {
                                    LinearLayoutManager manager = new LinearLayoutManager(mContext);
                                    manager.setOrientation(RecyclerView.VERTICAL);
                                    doorBellViewHolder.recyclerView.addItemDecoration(CommItemDecoration.createVertical(0, DimenUtil.dp2px(mContext, 10)));
                                    doorBellViewHolder.recyclerView.setLayoutManager(manager);
                                }
                                setOnDoorBellItemClickListener(doorBellViewHolder.recyclerView, messageDataBean, item, IDENTIFY_CONTENT);
                            } else {
                                doorBellViewHolder.recyclerView.setVisibility(View.GONE);
                                doorBellViewHolder.emptyView.setVisibility(View.VISIBLE);
                                doorBellViewHolder.cardView.setVisibility(View.GONE);
                            }
                        } else {
                            if (firmwareUpgrade != null) {
                                doorBellViewHolder.cardView.setVisibility(View.GONE);
                                doorBellViewHolder.emptyView.setVisibility(View.GONE);
                                cardViewHolder.previewiv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (DeviceTypeHelper.isBatteryDevice(item.device_type) && item.low_battery == 1) {
                    cardViewHolder.ivLowBattery.setVisibility(View.VISIBLE);
                }
                // Shared devices hide settings here, and the share button below is hidden for them
                // too.
                if (item.isShare()) {
                    cardViewHolder.llSettings.setVisibility(View.GONE);
                } else {
                    cardViewHolder.llSettings.setVisibility(View.VISIBLE);
                }
                cardViewHolder.llTrack.setVisibility(View.GONE);
                // Track and car functions are hidden for every non-car device; INVISIBLE keeps
                // their space in the layout.
                cardViewHolder.llCarFunctionsLayout.setVisibility(View.INVISIBLE);
            }
            if (item.isShare()) {
                cardViewHolder.llShare.setVisibility(View.GONE);
            } else {
                cardViewHolder.llShare.setVisibility(View.VISIBLE);
            }
            cardViewHolder.llMore.setVisibility(View.VISIBLE);
            // A notice value of 1 switches the more icon to the variant with a dot; any other
            // value uses the plain icon.
            if (item.notice == 1) {
                cardViewHolder.ivMore.setImageResource(R.mipmap.icon_device_list_item_card_more_dot);
            } else {
                cardViewHolder.ivMore.setImageResource(R.drawable.ic_brirolin_global_icon_more_list);
            }
            cardViewHolder.maskView.setBackgroundResource(R.drawable.shape_mask_r30);
            // The icon is picked by the first matching notice kind, in the order 4G, cloud
            // storage, car, authorization; the first three use the service alert background and
            // authorization the plain alert background. If none matches, drawable stays null and
            // the text keeps the compound drawable and background it already had. This part runs
            // only on API 21 and up, where Context.getDrawable exists.
            if (DeviceHelper.hasDeviceNotice(item)) {
                cardViewHolder.tvAlert.setVisibility(View.VISIBLE);
                DeviceNoticeBean deviceNotice = item.getDevice_notice();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Drawable drawable = null;
                    int backgroudResId = -1;
                    if (DeviceNoticeConstants.is4G(deviceNotice)) {
                        backgroudResId = R.drawable.shape_device_item_alert_service;
                        drawable = mContext.getDrawable(R.mipmap.icon_device_item_service_expired_4g);
                    } else if (DeviceNoticeConstants.isCloudStorage(deviceNotice)) {
                        backgroudResId = R.drawable.shape_device_item_alert_service;
                        drawable = mContext.getDrawable(R.mipmap.icon_device_item_service_expired_cloud);
                    } else if (DeviceNoticeConstants.isCar(item.getDevice_notice())) {
                        backgroudResId = R.drawable.shape_device_item_alert_service;
                        drawable = mContext.getDrawable(R.mipmap.icon_device_item_service_expired_car);
                    } else if (DeviceNoticeConstants.isAuthorization(deviceNotice)) {
                        drawable = mContext.getDrawable(R.mipmap.icon_sim_auth);
                        backgroudResId = R.drawable.shape_device_item_alert;
                    }
                    if (drawable != null) {
                        // setCompoundDrawables draws nothing without bounds, so the drawable's
                        // intrinsic size is set first; the 7 dp padding separates icon and
                        // message.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        cardViewHolder.tvAlert.setCompoundDrawables(drawable, null, null, null);
                        cardViewHolder.tvAlert.setCompoundDrawablePadding(DimenUtil.dp2px(mContext, 7));
                        // -1 means no background was chosen; resource ids are positive, so this
                        // test skips the background change in that case.
                        if (backgroudResId > 0) {
                            cardViewHolder.tvAlert.setBackgroundResource(backgroudResId);
                        }
                    }
                }
                // Even with a notice the alert is shown only when its message is non-empty;
                // otherwise the icon set above sits on a hidden view.
                if (deviceNotice == null || TextUtils.isEmpty(deviceNotice.getMsg())) {
                    cardViewHolder.tvAlert.setVisibility(View.GONE);
                } else {
                    cardViewHolder.tvAlert.setText(deviceNotice.getMsg());
                    cardViewHolder.tvAlert.setVisibility(View.VISIBLE);
                }
                // Authorization notices open the alert page; every other kind opens the service
                // notice page. The notice object is captured at bind time.
                cardViewHolder.tvAlert.setOnClickListener(view -> {
                    LogUtils.onEventClickByName("device_list", "card_alert");
                    if (DeviceNoticeConstants.isAuthorization(deviceNotice)) {
                        openAlert(item);
                    } else {
                        openServiceDeviceNotice(item);
                    }
                });

            } else {
                cardViewHolder.tvAlert.setVisibility(View.GONE);
            }
            //Sim tips
            //3g4g 已过期
            if (DeviceTypeHelper.is4GDevice(item.device_type) && !DeviceTypeHelper.isCar(item.device_type)
                    && DeviceHelper.is4GExpired(item) && item.is_open != 0 && item.is_online == 1) {
                // Runs after the online and closed branch and overrides it: a non-car 4G device
                // for which is4GExpired is true, but which is open and online, still gets the
                // mask, offline icon and SIM-expired text.
                cardViewHolder.statusiv.setVisibility(View.VISIBLE);
                cardViewHolder.maskView.setMinimumHeight(cardViewHolder.previewlayout.getHeight());
                cardViewHolder.maskView.setMinimumWidth(cardViewHolder.previewlayout.getWidth());
                cardViewHolder.maskView.setVisibility(View.VISIBLE);
                cardViewHolder.statusiv.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.icon_device_list_offline));
                cardViewHolder.offlinetv.setVisibility(View.VISIBLE);
                cardViewHolder.offlinetv.setText(R.string.sim_service_expired);
            }

            //先隐藏所有服务按钮
            cardViewHolder.btnCloud.setVisibility(View.GONE);
            cardViewHolder.btnAI.setVisibility(View.GONE);
            cardViewHolder.btn4G.setVisibility(View.GONE);
            cardViewHolder.btnCar.setVisibility(View.GONE);

            // One group of buttons is shown per device, checked in the order car, 4G, then the
            // cloud and AI pair. A service button gets the enabled background only when its server
            // data is present: a car with null car_server_data shows btnCar with the disabled
            // background. The battery label replaces the type text set just before it.
            if (DeviceHelper.isCar(item)) {
                cardViewHolder.btnCar.setVisibility(View.VISIBLE);
                cardViewHolder.typeText.setText(R.string.device_car_4g);
                if (item.car_server_data != null) {
                    cardViewHolder.btnCar.setBackgroundResource(R.drawable.shape_device_list_card_service_bg);
                } else {
                    cardViewHolder.btnCar.setBackgroundResource(R.drawable.shape_device_list_card_service_bg_disable);
                }
                if (DeviceTypeHelper.isBatteryDevice(item.device_type)) {
                    cardViewHolder.typeText.setText(R.string.device_battery_car_4g);
                }
            } else if (DeviceHelper.is4GDevice(item)) {
                // In the 4G branch only a battery 4G type replaces the 4G label with the battery
                // label.
                cardViewHolder.btn4G.setVisibility(View.VISIBLE);
                cardViewHolder.typeText.setText(R.string.device_4g);
                if (DeviceTypeHelper.isBattery4GDevice(item.device_type)) {
                    cardViewHolder.typeText.setText(R.string.device_battery);
                }
                if (item.sim_server_data != null) {
                    cardViewHolder.btn4G.setBackgroundResource(R.drawable.shape_device_list_card_service_bg);
                } else {
                    cardViewHolder.btn4G.setBackgroundResource(R.drawable.shape_device_list_card_service_bg_disable);
                }
            } else {
                // Cloud and AI both start with the disabled background; each switches to the
                // enabled one only when its data is present. Doorbells show cloud but never AI.
                cardViewHolder.btnCloud.setBackgroundResource(R.drawable.shape_device_list_card_service_bg_disable);
                cardViewHolder.btnAI.setBackgroundResource(R.drawable.shape_device_list_card_service_bg_disable);

                cardViewHolder.btnCloud.setVisibility(View.VISIBLE);
                if (DeviceHelper.isDoorBell(item))
                    cardViewHolder.btnAI.setVisibility(View.GONE);
                else
                    cardViewHolder.btnAI.setVisibility(View.VISIBLE);
                // server 0 in server_bought selects the free cloud icon, except for doorbells,
                // which always take the paid icon; a null server_bought also takes the paid
                // branch. For a doorbell, server_data alone is not enough: hasDoorBellServer must
                // also be true for the enabled background.
                if (item.server_bought != null && item.server_bought.server == 0 && !DeviceHelper.isDoorBell(item)) { //免费版
                    cardViewHolder.btnCloud.setImageResource(R.mipmap.icon_device_function_cloud_free_white);
                } else { //付费
                    cardViewHolder.btnCloud.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_white);
                    if (item.server_data != null) {
                        //若为视频门铃的情况，需要动态判断是否订阅了套餐
                        if (DeviceHelper.isDoorBell(item) && !DeviceHelper.hasDoorBellServer(item)){
                            cardViewHolder.btnCloud.setBackgroundResource(R.drawable.shape_device_list_card_service_bg_disable);
                        }else {
                            cardViewHolder.btnCloud.setBackgroundResource(R.drawable.shape_device_list_card_service_bg);
                        }
                    }
                }
                // The same rule for AI without the doorbell exception: ai_server 0 gives the free
                // icon, otherwise the paid icon, enabled only when ai_server_data is present.
                if (item.server_bought != null && item.server_bought.ai_server == 0) { //免费版
                    cardViewHolder.btnAI.setImageResource(R.mipmap.icon_device_function_ai_free_white);
                } else { //付费
                    cardViewHolder.btnAI.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_white);
                    if (item.ai_server_data != null) {
                        cardViewHolder.btnAI.setBackgroundResource(R.drawable.shape_device_list_card_service_bg);
                    }
                }
                // Battery 4G and battery Wi-Fi types get the battery label; every other device in
                // this branch gets the Wi-Fi label.
                if (DeviceTypeHelper.isBattery4GDevice(item.device_type) || DeviceTypeHelper.isBatteryWifiDevice(item.device_type)) {
                    cardViewHolder.typeText.setText(R.string.device_battery);
                } else {
                    cardViewHolder.typeText.setText(R.string.device_wifi);
                }
            }
            // The text labels under the tool buttons are hidden unless the app language starts
            // with "zh", and an empty language hides them too. This code only hides them, so for
            // zh their visibility comes from the layout.
            String language = LanguageUtils.getLanguage(TGApplicationBase.getApplicationContext());
            if (TextUtils.isEmpty(language) || !language.startsWith("zh")) {
                cardViewHolder.tvMore.setVisibility(View.GONE);
                cardViewHolder.tvTrack.setVisibility(View.GONE);
                cardViewHolder.tvShare.setVisibility(View.GONE);
                cardViewHolder.tvSettings.setVisibility(View.GONE);
            }
        } else {
            ((CardAddViewHolder) holder).addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The add card reports its tap through onNoItemClickListener, without a
                    // position.
                    LogUtils.onEventClickByName("device_list", "card_add");
                    if (onNoItemClickListener != null) {
                        onNoItemClickListener.onViewClick();
                    }
                }
            });
        }
    }

    /**
     * Passes the record to updateItem from DeviceAdapter first, then turns the card into an
     * upgrade panel: status icon and offline text hidden, a placeholder preview, underlined
     * confirm text, and every click handler that onBindViewHolder sets cleared, so the card cannot
     * open the device while the panel is up.
     */
    private void deviceUpdateItem(DeviceItem item, Box<FirmwareUpgrade> firmwareUpgradeBox, FirmwareUpgrade firmwareUpgrade, DeviceCardViewHolder cardViewHolder) {
        LogUtils.d("deviceUpdateItem 3-1" + JSON.toJSONString(firmwareUpgrade) + " item :" + item.is_upgrade + " " + item.update_status);
        updateItem(item, firmwareUpgradeBox, firmwareUpgrade);
        cardViewHolder.statusiv.setVisibility(View.GONE);
        cardViewHolder.llUpgradeLayout.setVisibility(View.VISIBLE);
        cardViewHolder.previewiv.setImageResource(R.mipmap.device_item_offline);
        cardViewHolder.tvUpgradeSure.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cardViewHolder.tvUpgradeSure.setClickable(true);
        cardViewHolder.offlinetv.setVisibility(View.GONE);
        cardViewHolder.previewiv.setOnClickListener(null);
        cardViewHolder.nameText.setOnClickListener(null);
        cardViewHolder.llMore.setOnClickListener(null);
        cardViewHolder.carLocal.setOnClickListener(null);
        cardViewHolder.carNet.setOnClickListener(null);
        cardViewHolder.llSettings.setOnClickListener(null);
        cardViewHolder.llTrack.setOnClickListener(null);
        cardViewHolder.llShare.setOnClickListener(null);
        cardViewHolder.btnCar.setOnClickListener(null);
        cardViewHolder.btnCloud.setOnClickListener(null);
        cardViewHolder.btnAI.setOnClickListener(null);
        cardViewHolder.btn4G.setOnClickListener(null);
        // Confirm deletes every upgrade record with this device id, because remove acts on the
        // whole query and not just the first match, then calls onUpdate and swaps in the default
        // background image. The box is fetched again at click time instead of reusing the one
        // passed in.
        View.OnClickListener onClickListener = view -> {
            Box<FirmwareUpgrade> firmwareUpgradeBox1 = ObjectBoxUtil.getFirmwareUpgrade();
            if (firmwareUpgradeBox1 != null) {
                firmwareUpgradeBox1.query().equal(FirmwareUpgrade_.deviceId, item.id).build().remove();
            }
            if (onItemClickListener != null) {
                onItemClickListener.onUpdate();
            }
            cardViewHolder.previewiv.setImageResource(R.mipmap.video_play_back_default_bg);
        };
        // The same handler serves the confirm text and the whole panel. setOnClickListener makes a
        // view clickable, so the setClickable(false) for the in-progress state has to come after
        // these calls to take effect.
        cardViewHolder.tvUpgradeSure.setOnClickListener(onClickListener);
        cardViewHolder.llUpgradeLayout.setOnClickListener(onClickListener);
        // Status 10 shows the success state and status 11 the failure state, both with the confirm
        // text visible. Any other status with progress of at most 99 formats progress into the
        // progress string, so 45 fills its placeholder with 45, hides the confirm text and stops
        // the panel taking taps. With another status and progress above 99 none of these views are
        // changed.
        if (firmwareUpgrade.status == 10) {
            LogUtils.d("deviceUpdateItem UPGRADE_SUCCESS 3 " + JSON.toJSONString(firmwareUpgrade));
            cardViewHolder.ivUpgradeIcon.setImageResource(R.mipmap.device_item_upgrade_success);
            cardViewHolder.tvUpgradeInfo.setText(R.string.device_item_upgrade_success);
            cardViewHolder.tvUpgradeSure.setVisibility(View.VISIBLE);
            cardViewHolder.previewiv.setImageResource(R.mipmap.video_play_back_default_bg);
        } else if (firmwareUpgrade.status == 11) {
            cardViewHolder.ivUpgradeIcon.setImageResource(R.mipmap.device_item_upgrade_failure);
            cardViewHolder.tvUpgradeInfo.setText(R.string.device_item_upgrade_failure);
            cardViewHolder.tvUpgradeSure.setVisibility(View.VISIBLE);
        } else if (firmwareUpgrade.progress <= 99) {
            cardViewHolder.llUpgradeLayout.setClickable(false);
            cardViewHolder.ivUpgradeIcon.setImageResource(R.mipmap.device_item_upgrade);
            String info = String.format(mContext.getResources().getString(R.string.device_item_upgrade_progress), firmwareUpgrade.progress);
            cardViewHolder.tvUpgradeInfo.setText(info);
            cardViewHolder.tvUpgradeSure.setVisibility(View.GONE);
        }
    }


    /**
     * 打开webService打开cloudServiceActivity
     */
    private void openWebService(DeviceItem item, int type) {
        // Opens CloudServiceActivity with the device id and uuid in a DeviceSettingsInfo extra and
        // the given service type; the call sites pass 1 for cloud, 2 for AI and 3 for SIM.
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = item.id;
        deviceSettingsInfo.uuid = item.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("ext_cloud_service_type", type);
        intent.setClass(mContext, CloudServiceActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 车辆轨迹
     *
     */
    private void openTrack(DeviceItem deviceItem) {
        // Hands the whole device item and the context to the car module obtained from TGBusiness.
        TGBusiness.getCarModule().openCarTrack(mContext, deviceItem);
    }

    /**
     * Sets the root width to the screen's pixel width, with MATCH_PARENT height. Rows are inflated
     * with a null parent and have no layout params until this runs.
     */
    private void setLayout(View view) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = dm.widthPixels;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 通过修改底边距来调整位置
     *
     */
    private void modifyImagePosition(View view) {
        // Registers a draw listener, which runs on each draw of the view tree. When the bottom
        // layout's top is negative, its bottom margin shrinks by that amount, but only if the
        // result stays at zero or more: margin 20 with top -8 becomes 12, while margin 5 with top
        // -8 stays 5. Nothing is registered if the row has no view with this id.
        LinearLayout llBottom = view.findViewById(R.id.ll_device_card_item_camera);
        if (llBottom != null) {
            llBottom.getViewTreeObserver().addOnDrawListener(() -> {
                TGLog.d(DeviceCardAdapter.class.getSimpleName(), "top = " + llBottom.getTop());
                if (llBottom.getTop() < 0) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llBottom.getLayoutParams();
                    if (params.bottomMargin + llBottom.getTop() >= 0) {
                        params.bottomMargin = params.bottomMargin + llBottom.getTop();
                    }
                    llBottom.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * 摄像机监控Holder
     *
     */
    private class DeviceCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds each view of the camera card; the fields are found once in the constructor and
         * onBindViewHolder sets their state again on each bind.
         */
        RelativeLayout previewlayout;
        TextView nameText;
        View maskView;
        TextView typeText;
        SelectableRoundedImageView previewiv;
        ImageView statusiv;
        TextView offlinetv;
        LinearLayout llUpgradeLayout;
        ImageView ivUpgradeIcon;
        TextView tvUpgradeInfo;
        TextView tvUpgradeSure;
        TextView tvAlert;
        LinearLayout llSettings;
        TextView tvSettings;
        LinearLayout llShare;
        TextView tvShare;
        LinearLayout llTrack;
        TextView tvTrack;
        ImageView ivMore;
        TextView tvMore;
        LinearLayout llMore;

        LinearLayout llCarFunctionsLayout;
        TextView carLocal;
        TextView carNet;
        ImageButton btnCloud;
        ImageButton btnAI;
        ImageButton btn4G;
        ImageButton btnCar;
        LinearLayout llServiceLayout;
        LinearLayout llToolsLayout;
        ImageView ivLowBattery;


        /**
         * Sets the root width first, then looks up all the views, then attaches the draw listener
         * that adjusts the bottom margin.
         */
        public DeviceCardViewHolder(View itemView) {
            super(itemView);
            setLayout(itemView);
            previewlayout = itemView.findViewById(R.id.previewlayout);
            nameText = itemView.findViewById(R.id.tv_device_card_item_name);
            typeText = itemView.findViewById(R.id.tv_device_card_item_camera_type);
            maskView = itemView.findViewById(R.id.mask_view);
            previewiv = itemView.findViewById(R.id.previewiv);
            statusiv = itemView.findViewById(R.id.statusiv);
            offlinetv = itemView.findViewById(R.id.offlinetv);
            llUpgradeLayout = itemView.findViewById(R.id.ll_device_item_upgrade);
            ivUpgradeIcon = itemView.findViewById(R.id.iv_device_item_upgrade);
            tvUpgradeInfo = itemView.findViewById(R.id.tv_device_item_upgrade);
            tvUpgradeSure = itemView.findViewById(R.id.tv_device_item_upgrade_sure);
            tvAlert = itemView.findViewById(R.id.tv_device_item_alert);
            llSettings = itemView.findViewById(R.id.iv_device_list_card_settings_parent);
            tvSettings = itemView.findViewById(R.id.tv_device_list_card_settings);
            llShare = itemView.findViewById(R.id.iv_device_list_card_share_parent);
            tvShare = itemView.findViewById(R.id.tv_device_list_card_share);
            llTrack = itemView.findViewById(R.id.iv_device_list_card_track_parent);
            tvTrack = itemView.findViewById(R.id.tv_device_list_card_track);
            ivMore = itemView.findViewById(R.id.iv_device_list_card_more);
            tvMore = itemView.findViewById(R.id.tv_device_list_card_more);
            llMore = itemView.findViewById(R.id.iv_device_list_card_more_parent);

            llCarFunctionsLayout = itemView.findViewById(R.id.lin_device_list_card_funtions);
            carLocal = itemView.findViewById(R.id.device_list_card_funtions_car_local);
            carNet = itemView.findViewById(R.id.device_list_card_funtions_car_network_connect);
            btnCloud = itemView.findViewById(R.id.btn_device_function_cloud);
            btnAI = itemView.findViewById(R.id.btn_device_function_ai);
            btn4G = itemView.findViewById(R.id.btn_device_function_4g);
            btnCar = itemView.findViewById(R.id.btn_device_function_car);

            llServiceLayout = itemView.findViewById(R.id.ll_device_services);
            llToolsLayout = itemView.findViewById(R.id.lin_device_list_card_tools);
            ivLowBattery = itemView.findViewById(R.id.device_item_low_battery);

            modifyImagePosition(itemView);
        }
    }

    /**
     * 门铃 holder
     *
     */
    private class DeviceDoorBellViewHolder extends DeviceCardViewHolder {
        /**
         * Extra views of the doorbell layout: the event list, the view shown when there are no
         * events, and the card around the list, which onBindViewHolder toggles together.
         */
        View emptyView;
        RecyclerView recyclerView;
        View cardView;

        public DeviceDoorBellViewHolder(View itemView) {
            super(itemView);
            emptyView = itemView.findViewById(R.id.device_list_doorbell_empty);
            recyclerView = itemView.findViewById(R.id.device_list_doorbell_event);
            cardView = itemView.findViewById(R.id.device_list_doorbell_card);
        }
    }

    /**
     * 添加设备监控项Holder
     *
     */
    private class CardAddViewHolder extends RecyclerView.ViewHolder {
        /**
         * The add card only needs its button; its click handler is set in onBindViewHolder on each
         * bind.
         */
        ImageButton addBtn;

        public CardAddViewHolder(View itemView) {
            super(itemView);
            setLayout(itemView);
            addBtn = itemView.findViewById(R.id.btn_device_list_item_add_card);
        }
    }
}
