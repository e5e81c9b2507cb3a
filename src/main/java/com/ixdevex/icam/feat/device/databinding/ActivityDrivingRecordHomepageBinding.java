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

public final class ActivityDrivingRecordHomepageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvDrivingLocation;

  @NonNull
  public final View header;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnSharedDevice;

  @NonNull
  public final Button btnDeviceSetting;

  @NonNull
  public final RecyclerView rvService;

  @NonNull
  public final RecyclerView rvDrivingRecord;

  @NonNull
  public final FrameLayout layoutRemoteConn;

  @NonNull
  public final FrameLayout layoutLocalConn;

  @NonNull
  public final TextView tvMapActivateNow;

  @NonNull
  public final TextView tvEventActivateNow;

  @NonNull
  public final FrameLayout layoutElectricFence;

  @NonNull
  public final FrameLayout layoutDrivingEvent;

  @NonNull
  public final TextView tvAllTrips;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final FrameLayout flMapContainer;

  @NonNull
  public final TextView tvDrivingStatus;

  @NonNull
  public final FrameLayout layoutEventEmpty;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final View viewMapShadow;

  @NonNull
  public final FrameLayout layoutMapActivateNow;

  @NonNull
  public final View view3;

  @NonNull
  public final View layoutEventActivateNow;

  private ActivityDrivingRecordHomepageBinding(@NonNull FrameLayout rootView, @NonNull View layoutEventActivateNow,
      @NonNull TextView tvDrivingLocation,
      @NonNull View header,
      @NonNull Button btnBack,
      @NonNull Button btnSharedDevice,
      @NonNull Button btnDeviceSetting,
      @NonNull RecyclerView rvService,
      @NonNull RecyclerView rvDrivingRecord,
      @NonNull FrameLayout layoutRemoteConn,
      @NonNull FrameLayout layoutLocalConn,
      @NonNull TextView tvMapActivateNow,
      @NonNull TextView tvEventActivateNow,
      @NonNull FrameLayout layoutElectricFence,
      @NonNull FrameLayout layoutDrivingEvent,
      @NonNull TextView tvAllTrips,
      @NonNull ImageView ivArrow,
      @NonNull FrameLayout flMapContainer,
      @NonNull TextView tvDrivingStatus,
      @NonNull FrameLayout layoutEventEmpty,
      @NonNull TextView tvDeviceName,
      @NonNull View viewMapShadow,
      @NonNull FrameLayout layoutMapActivateNow,
      @NonNull View view3) {
    this.rootView = rootView;
    this.layoutEventActivateNow = layoutEventActivateNow;
    this.tvDrivingLocation = tvDrivingLocation;
    this.header = header;
    this.btnBack = btnBack;
    this.btnSharedDevice = btnSharedDevice;
    this.btnDeviceSetting = btnDeviceSetting;
    this.rvService = rvService;
    this.rvDrivingRecord = rvDrivingRecord;
    this.layoutRemoteConn = layoutRemoteConn;
    this.layoutLocalConn = layoutLocalConn;
    this.tvMapActivateNow = tvMapActivateNow;
    this.tvEventActivateNow = tvEventActivateNow;
    this.layoutElectricFence = layoutElectricFence;
    this.layoutDrivingEvent = layoutDrivingEvent;
    this.tvAllTrips = tvAllTrips;
    this.ivArrow = ivArrow;
    this.flMapContainer = flMapContainer;
    this.tvDrivingStatus = tvDrivingStatus;
    this.layoutEventEmpty = layoutEventEmpty;
    this.tvDeviceName = tvDeviceName;
    this.viewMapShadow = viewMapShadow;
    this.layoutMapActivateNow = layoutMapActivateNow;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDrivingRecordHomepageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDrivingRecordHomepageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_driving_record_homepage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDrivingRecordHomepageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutEventActivateNow;
      View layoutEventActivateNow = ViewBindings.findChildViewById(rootView, id);
      if (layoutEventActivateNow == null) {
        break missingId;
      }

      id = R.id.tv_driving_location;
      TextView tvDrivingLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvDrivingLocation == null) {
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

      id = R.id.rv_service;
      RecyclerView rvService = ViewBindings.findChildViewById(rootView, id);
      if (rvService == null) {
        break missingId;
      }

      id = R.id.rv_driving_record;
      RecyclerView rvDrivingRecord = ViewBindings.findChildViewById(rootView, id);
      if (rvDrivingRecord == null) {
        break missingId;
      }

      id = R.id.layout_remote_conn;
      FrameLayout layoutRemoteConn = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemoteConn == null) {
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

      id = R.id.layout_electric_fence;
      FrameLayout layoutElectricFence = ViewBindings.findChildViewById(rootView, id);
      if (layoutElectricFence == null) {
        break missingId;
      }

      id = R.id.layout_driving_event;
      FrameLayout layoutDrivingEvent = ViewBindings.findChildViewById(rootView, id);
      if (layoutDrivingEvent == null) {
        break missingId;
      }

      id = R.id.tv_all_trips;
      TextView tvAllTrips = ViewBindings.findChildViewById(rootView, id);
      if (tvAllTrips == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.fl_map_container;
      FrameLayout flMapContainer = ViewBindings.findChildViewById(rootView, id);
      if (flMapContainer == null) {
        break missingId;
      }

      id = R.id.tv_driving_status;
      TextView tvDrivingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDrivingStatus == null) {
        break missingId;
      }

      id = R.id.layout_event_empty;
      FrameLayout layoutEventEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEventEmpty == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.view_map_shadow;
      View viewMapShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewMapShadow == null) {
        break missingId;
      }

      id = R.id.layout_map_activate_now;
      FrameLayout layoutMapActivateNow = ViewBindings.findChildViewById(rootView, id);
      if (layoutMapActivateNow == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      return new ActivityDrivingRecordHomepageBinding((FrameLayout) rootView, layoutEventActivateNow, tvDrivingLocation, header, btnBack, btnSharedDevice, btnDeviceSetting, rvService, rvDrivingRecord, layoutRemoteConn, layoutLocalConn, tvMapActivateNow, tvEventActivateNow, layoutElectricFence, layoutDrivingEvent, tvAllTrips, ivArrow, flMapContainer, tvDrivingStatus, layoutEventEmpty, tvDeviceName, viewMapShadow, layoutMapActivateNow, view3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
