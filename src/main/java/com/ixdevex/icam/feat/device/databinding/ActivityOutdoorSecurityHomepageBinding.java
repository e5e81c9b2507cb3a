package com.ixdevex.icam.feat.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device.R;
import com.ixdevex.icam.feat.device.homepage.widget.ThirtyDaysBannerView;

public final class ActivityOutdoorSecurityHomepageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ThirtyDaysBannerView thirtyDaysBannerView;

  @NonNull
  public final FrameLayout webViewContainer;

  @NonNull
  public final RecyclerView serviceList;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final View header;

  @NonNull
  public final View goBack;

  @NonNull
  public final View sharedDevice;

  @NonNull
  public final View deviceSetting;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final LayoutDeviceAllMessageBinding includeLayoutAllMessage;

  @NonNull
  public final View emptyView;

  @NonNull
  public final TextView deviceName;

  private ActivityOutdoorSecurityHomepageBinding(@NonNull FrameLayout rootView,
      @NonNull ThirtyDaysBannerView thirtyDaysBannerView,
      @NonNull FrameLayout webViewContainer,
      @NonNull RecyclerView serviceList,
      @NonNull RecyclerView messageList,
      @NonNull View header,
      @NonNull View goBack,
      @NonNull View sharedDevice,
      @NonNull View deviceSetting,
      @NonNull ImageView ivCover,
      @NonNull LayoutDeviceAllMessageBinding includeLayoutAllMessage,
      @NonNull View emptyView,
      @NonNull TextView deviceName) {
    this.rootView = rootView;
    this.thirtyDaysBannerView = thirtyDaysBannerView;
    this.webViewContainer = webViewContainer;
    this.serviceList = serviceList;
    this.messageList = messageList;
    this.header = header;
    this.goBack = goBack;
    this.sharedDevice = sharedDevice;
    this.deviceSetting = deviceSetting;
    this.ivCover = ivCover;
    this.includeLayoutAllMessage = includeLayoutAllMessage;
    this.emptyView = emptyView;
    this.deviceName = deviceName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOutdoorSecurityHomepageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOutdoorSecurityHomepageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_outdoor_security_homepage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOutdoorSecurityHomepageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.thirty_days_banner_view;
      ThirtyDaysBannerView thirtyDaysBannerView = ViewBindings.findChildViewById(rootView, id);
      if (thirtyDaysBannerView == null) {
        break missingId;
      }

      id = R.id.web_view_container;
      FrameLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewContainer == null) {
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

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.include_layout_all_message;
      View includeLayoutAllMessage = ViewBindings.findChildViewById(rootView, id);
      if (includeLayoutAllMessage == null) {
        break missingId;
      }
      LayoutDeviceAllMessageBinding binding_includeLayoutAllMessage = LayoutDeviceAllMessageBinding.bind(includeLayoutAllMessage);

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.deviceName;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      return new ActivityOutdoorSecurityHomepageBinding((FrameLayout) rootView, thirtyDaysBannerView, webViewContainer, serviceList, messageList, header, goBack, sharedDevice, deviceSetting, ivCover, binding_includeLayoutAllMessage, emptyView, deviceName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
