package com.ixdevex.icam.feat.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device.R;
import com.ixdevex.icam.feat.device.homepage.widget.ThirtyDaysBannerView;
import com.tg.message.databinding.LayoutNoMessageViewBinding;
import com.zaldefen.view.TGBatteryView;

public final class ActivityLowPowerHomepageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView batterText;

  @NonNull
  public final TextView videoText;

  @NonNull
  public final ThirtyDaysBannerView thirtyDaysBannerView;

  @NonNull
  public final View header;

  @NonNull
  public final View goBack;

  @NonNull
  public final View sharedDevice;

  @NonNull
  public final View deviceSetting;

  @NonNull
  public final FrameLayout batterItem;

  @NonNull
  public final FrameLayout liveItem;

  @NonNull
  public final LayoutDeviceAllMessageBinding includeLayoutAllMessage;

  @NonNull
  public final FrameLayout llStatusLayout;

  @NonNull
  public final View bufangBtn;

  @NonNull
  public final RecyclerView serviceList;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView bufangText;

  @NonNull
  public final ImageView bufangLogo;

  @NonNull
  public final ImageView bufangArrow;

  @NonNull
  public final TextView deviceType;

  @NonNull
  public final TextView cardProvider;

  @NonNull
  public final FrameLayout cardProviderDivision;

  @NonNull
  public final TextView online;

  @NonNull
  public final TextView signal;

  @NonNull
  public final TGBatteryView batteryView;

  @NonNull
  public final LayoutNoMessageViewBinding emptyView;

  private ActivityLowPowerHomepageBinding(@NonNull FrameLayout rootView,
      @NonNull TextView batterText,
      @NonNull TextView videoText,
      @NonNull ThirtyDaysBannerView thirtyDaysBannerView,
      @NonNull View header,
      @NonNull View goBack,
      @NonNull View sharedDevice,
      @NonNull View deviceSetting,
      @NonNull FrameLayout batterItem,
      @NonNull FrameLayout liveItem,
      @NonNull LayoutDeviceAllMessageBinding includeLayoutAllMessage,
      @NonNull FrameLayout llStatusLayout,
      @NonNull View bufangBtn,
      @NonNull RecyclerView serviceList,
      @NonNull RecyclerView messageList,
      @NonNull TextView deviceName,
      @NonNull TextView bufangText,
      @NonNull ImageView bufangLogo,
      @NonNull ImageView bufangArrow,
      @NonNull TextView deviceType,
      @NonNull TextView cardProvider,
      @NonNull FrameLayout cardProviderDivision,
      @NonNull TextView online,
      @NonNull TextView signal,
      @NonNull TGBatteryView batteryView,
      @NonNull LayoutNoMessageViewBinding emptyView) {
    this.rootView = rootView;
    this.batterText = batterText;
    this.videoText = videoText;
    this.thirtyDaysBannerView = thirtyDaysBannerView;
    this.header = header;
    this.goBack = goBack;
    this.sharedDevice = sharedDevice;
    this.deviceSetting = deviceSetting;
    this.batterItem = batterItem;
    this.liveItem = liveItem;
    this.includeLayoutAllMessage = includeLayoutAllMessage;
    this.llStatusLayout = llStatusLayout;
    this.bufangBtn = bufangBtn;
    this.serviceList = serviceList;
    this.messageList = messageList;
    this.deviceName = deviceName;
    this.bufangText = bufangText;
    this.bufangLogo = bufangLogo;
    this.bufangArrow = bufangArrow;
    this.deviceType = deviceType;
    this.cardProvider = cardProvider;
    this.cardProviderDivision = cardProviderDivision;
    this.online = online;
    this.signal = signal;
    this.batteryView = batteryView;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLowPowerHomepageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLowPowerHomepageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_low_power_homepage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLowPowerHomepageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.batter_text;
      TextView batterText = ViewBindings.findChildViewById(rootView, id);
      if (batterText == null) {
        break missingId;
      }

      id = R.id.video_text;
      TextView videoText = ViewBindings.findChildViewById(rootView, id);
      if (videoText == null) {
        break missingId;
      }

      id = R.id.thirty_days_banner_view;
      ThirtyDaysBannerView thirtyDaysBannerView = ViewBindings.findChildViewById(rootView, id);
      if (thirtyDaysBannerView == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.go_back;
      View goBack = ViewBindings.findChildViewById(rootView, id);
      if (goBack == null) {
        break missingId;
      }

      id = R.id.shared_device;
      View sharedDevice = ViewBindings.findChildViewById(rootView, id);
      if (sharedDevice == null) {
        break missingId;
      }

      id = R.id.device_setting;
      View deviceSetting = ViewBindings.findChildViewById(rootView, id);
      if (deviceSetting == null) {
        break missingId;
      }

      id = R.id.batter_item;
      FrameLayout batterItem = ViewBindings.findChildViewById(rootView, id);
      if (batterItem == null) {
        break missingId;
      }

      id = R.id.live_item;
      FrameLayout liveItem = ViewBindings.findChildViewById(rootView, id);
      if (liveItem == null) {
        break missingId;
      }

      id = R.id.include_layout_all_message;
      View includeLayoutAllMessage = ViewBindings.findChildViewById(rootView, id);
      if (includeLayoutAllMessage == null) {
        break missingId;
      }
      LayoutDeviceAllMessageBinding binding_includeLayoutAllMessage = LayoutDeviceAllMessageBinding.bind(includeLayoutAllMessage);

      id = R.id.ll_status_layout;
      FrameLayout llStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (llStatusLayout == null) {
        break missingId;
      }

      id = R.id.bufang_btn;
      View bufangBtn = ViewBindings.findChildViewById(rootView, id);
      if (bufangBtn == null) {
        break missingId;
      }

      id = R.id.service_list;
      RecyclerView serviceList = ViewBindings.findChildViewById(rootView, id);
      if (serviceList == null) {
        break missingId;
      }

      id = R.id.message_list;
      RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      id = R.id.deviceName;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.bufang_text;
      TextView bufangText = ViewBindings.findChildViewById(rootView, id);
      if (bufangText == null) {
        break missingId;
      }

      id = R.id.bufang_logo;
      ImageView bufangLogo = ViewBindings.findChildViewById(rootView, id);
      if (bufangLogo == null) {
        break missingId;
      }

      id = R.id.bufang_arrow;
      ImageView bufangArrow = ViewBindings.findChildViewById(rootView, id);
      if (bufangArrow == null) {
        break missingId;
      }

      id = R.id.device_type;
      TextView deviceType = ViewBindings.findChildViewById(rootView, id);
      if (deviceType == null) {
        break missingId;
      }

      id = R.id.card_provider;
      TextView cardProvider = ViewBindings.findChildViewById(rootView, id);
      if (cardProvider == null) {
        break missingId;
      }

      id = R.id.card_provider_division;
      FrameLayout cardProviderDivision = ViewBindings.findChildViewById(rootView, id);
      if (cardProviderDivision == null) {
        break missingId;
      }

      id = R.id.online;
      TextView online = ViewBindings.findChildViewById(rootView, id);
      if (online == null) {
        break missingId;
      }

      id = R.id.signal;
      TextView signal = ViewBindings.findChildViewById(rootView, id);
      if (signal == null) {
        break missingId;
      }

      id = R.id.battery_view;
      TGBatteryView batteryView = ViewBindings.findChildViewById(rootView, id);
      if (batteryView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }
      LayoutNoMessageViewBinding binding_emptyView = LayoutNoMessageViewBinding.bind(emptyView);

      return new ActivityLowPowerHomepageBinding((FrameLayout) rootView, batterText, videoText, thirtyDaysBannerView, header, goBack, sharedDevice, deviceSetting, batterItem, liveItem, binding_includeLayoutAllMessage, llStatusLayout, bufangBtn, serviceList, messageList, deviceName, bufangText, bufangLogo, bufangArrow, deviceType, cardProvider, cardProviderDivision, online, signal, batteryView, binding_emptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
