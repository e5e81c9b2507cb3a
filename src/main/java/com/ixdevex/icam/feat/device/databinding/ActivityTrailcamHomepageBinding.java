package com.ixdevex.icam.feat.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class ActivityTrailcamHomepageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flMapContainer;

  @NonNull
  public final TextView tvMapLocation;

  @NonNull
  public final ThirtyDaysBannerView thirtyDaysBannerView;

  @NonNull
  public final RecyclerView rvService;

  @NonNull
  public final RecyclerView recyclerViewMessage;

  @NonNull
  public final RecyclerView recyclerViewMessageTag;

  @NonNull
  public final View header;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnSharedDevice;

  @NonNull
  public final Button btnDeviceSetting;

  @NonNull
  public final FrameLayout layoutDataStatistics;

  @NonNull
  public final ImageView ivDataStatistics;

  @NonNull
  public final TextView tvDataStatistics;

  @NonNull
  public final FrameLayout layoutLocalConn;

  @NonNull
  public final TextView tvMapActivateNow;

  @NonNull
  public final TextView tvEventActivateNow;

  @NonNull
  public final TextView tvAllMessage;

  @NonNull
  public final FrameLayout layoutMapActivateNow;

  @NonNull
  public final View viewMapShadow;

  @NonNull
  public final FrameLayout layoutMessageActivateNow;

  @NonNull
  public final FrameLayout layoutMessageEmpty;

  @NonNull
  public final TextView tvDeviceName;

  private ActivityTrailcamHomepageBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flMapContainer,
      @NonNull TextView tvMapLocation,
      @NonNull ThirtyDaysBannerView thirtyDaysBannerView,
      @NonNull RecyclerView rvService,
      @NonNull RecyclerView recyclerViewMessage,
      @NonNull RecyclerView recyclerViewMessageTag,
      @NonNull View header,
      @NonNull Button btnBack,
      @NonNull Button btnSharedDevice,
      @NonNull Button btnDeviceSetting,
      @NonNull FrameLayout layoutDataStatistics,
      @NonNull ImageView ivDataStatistics,
      @NonNull TextView tvDataStatistics,
      @NonNull FrameLayout layoutLocalConn,
      @NonNull TextView tvMapActivateNow,
      @NonNull TextView tvEventActivateNow,
      @NonNull TextView tvAllMessage,
      @NonNull FrameLayout layoutMapActivateNow,
      @NonNull View viewMapShadow,
      @NonNull FrameLayout layoutMessageActivateNow,
      @NonNull FrameLayout layoutMessageEmpty,
      @NonNull TextView tvDeviceName) {
    this.rootView = rootView;
    this.flMapContainer = flMapContainer;
    this.tvMapLocation = tvMapLocation;
    this.thirtyDaysBannerView = thirtyDaysBannerView;
    this.rvService = rvService;
    this.recyclerViewMessage = recyclerViewMessage;
    this.recyclerViewMessageTag = recyclerViewMessageTag;
    this.header = header;
    this.btnBack = btnBack;
    this.btnSharedDevice = btnSharedDevice;
    this.btnDeviceSetting = btnDeviceSetting;
    this.layoutDataStatistics = layoutDataStatistics;
    this.ivDataStatistics = ivDataStatistics;
    this.tvDataStatistics = tvDataStatistics;
    this.layoutLocalConn = layoutLocalConn;
    this.tvMapActivateNow = tvMapActivateNow;
    this.tvEventActivateNow = tvEventActivateNow;
    this.tvAllMessage = tvAllMessage;
    this.layoutMapActivateNow = layoutMapActivateNow;
    this.viewMapShadow = viewMapShadow;
    this.layoutMessageActivateNow = layoutMessageActivateNow;
    this.layoutMessageEmpty = layoutMessageEmpty;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrailcamHomepageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrailcamHomepageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_trailcam_homepage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrailcamHomepageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fl_map_container;
      FrameLayout flMapContainer = ViewBindings.findChildViewById(rootView, id);
      if (flMapContainer == null) {
        break missingId;
      }

      id = R.id.tv_map_location;
      TextView tvMapLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvMapLocation == null) {
        break missingId;
      }

      id = R.id.thirty_days_banner_view;
      ThirtyDaysBannerView thirtyDaysBannerView = ViewBindings.findChildViewById(rootView, id);
      if (thirtyDaysBannerView == null) {
        break missingId;
      }

      id = R.id.rv_service;
      RecyclerView rvService = ViewBindings.findChildViewById(rootView, id);
      if (rvService == null) {
        break missingId;
      }

      id = R.id.recycler_view_message;
      RecyclerView recyclerViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMessage == null) {
        break missingId;
      }

      id = R.id.recycler_view_message_tag;
      RecyclerView recyclerViewMessageTag = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMessageTag == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_shared_device;
      Button btnSharedDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnSharedDevice == null) {
        break missingId;
      }

      id = R.id.btn_device_setting;
      Button btnDeviceSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceSetting == null) {
        break missingId;
      }

      id = R.id.layout_data_statistics;
      FrameLayout layoutDataStatistics = ViewBindings.findChildViewById(rootView, id);
      if (layoutDataStatistics == null) {
        break missingId;
      }

      id = R.id.iv_data_statistics;
      ImageView ivDataStatistics = ViewBindings.findChildViewById(rootView, id);
      if (ivDataStatistics == null) {
        break missingId;
      }

      id = R.id.tv_data_statistics;
      TextView tvDataStatistics = ViewBindings.findChildViewById(rootView, id);
      if (tvDataStatistics == null) {
        break missingId;
      }

      id = R.id.layout_local_conn;
      FrameLayout layoutLocalConn = ViewBindings.findChildViewById(rootView, id);
      if (layoutLocalConn == null) {
        break missingId;
      }

      id = R.id.tv_map_activate_now;
      TextView tvMapActivateNow = ViewBindings.findChildViewById(rootView, id);
      if (tvMapActivateNow == null) {
        break missingId;
      }

      id = R.id.tv_event_activate_now;
      TextView tvEventActivateNow = ViewBindings.findChildViewById(rootView, id);
      if (tvEventActivateNow == null) {
        break missingId;
      }

      id = R.id.tv_all_message;
      TextView tvAllMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvAllMessage == null) {
        break missingId;
      }

      id = R.id.layout_map_activate_now;
      FrameLayout layoutMapActivateNow = ViewBindings.findChildViewById(rootView, id);
      if (layoutMapActivateNow == null) {
        break missingId;
      }

      id = R.id.view_map_shadow;
      View viewMapShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewMapShadow == null) {
        break missingId;
      }

      id = R.id.layout_message_activate_now;
      FrameLayout layoutMessageActivateNow = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessageActivateNow == null) {
        break missingId;
      }

      id = R.id.layout_message_empty;
      FrameLayout layoutMessageEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessageEmpty == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      return new ActivityTrailcamHomepageBinding((FrameLayout) rootView, flMapContainer, tvMapLocation, thirtyDaysBannerView, rvService, recyclerViewMessage, recyclerViewMessageTag, header, btnBack, btnSharedDevice, btnDeviceSetting, layoutDataStatistics, ivDataStatistics, tvDataStatistics, layoutLocalConn, tvMapActivateNow, tvEventActivateNow, tvAllMessage, layoutMapActivateNow, viewMapShadow, layoutMessageActivateNow, layoutMessageEmpty, tvDeviceName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
