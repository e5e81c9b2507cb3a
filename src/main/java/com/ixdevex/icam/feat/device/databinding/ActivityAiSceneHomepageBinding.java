package com.ixdevex.icam.feat.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device.R;
import com.ixdevex.icam.feat.device.homepage.widget.ThirtyDaysBannerView;
import com.tg.message.databinding.LayoutNoMessageViewBinding;

public final class ActivityAiSceneHomepageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ThirtyDaysBannerView thirtyDaysBannerView;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView deviceType;

  @NonNull
  public final LayoutNoMessageViewBinding emptyView;

  @NonNull
  public final FrameLayout layoutAiSceneEntry;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView tvCurrentScene;

  @NonNull
  public final TextView tvAiSceneReportTime;

  @NonNull
  public final RecyclerView rvAiSceneReport;

  @NonNull
  public final TextView tvAiSceneReportEmpty;

  @NonNull
  public final RecyclerView serviceList;

  @NonNull
  public final View header;

  @NonNull
  public final View goBack;

  @NonNull
  public final View sharedDevice;

  @NonNull
  public final View deviceSetting;

  @NonNull
  public final LayoutDeviceAllMessageBinding includeLayoutAllMessage;



  @NonNull
  public final TextView tvAiSceneDetail;

  private ActivityAiSceneHomepageBinding(@NonNull FrameLayout rootView, @NonNull TextView tvAiSceneDetail,
      @NonNull ThirtyDaysBannerView thirtyDaysBannerView,
      @NonNull RecyclerView messageList,
      @NonNull TextView deviceName,
      @NonNull TextView deviceType,
      @NonNull LayoutNoMessageViewBinding emptyView,
      @NonNull FrameLayout layoutAiSceneEntry,
      @NonNull ImageView cover,
      @NonNull TextView tvCurrentScene,
      @NonNull TextView tvAiSceneReportTime,
      @NonNull RecyclerView rvAiSceneReport,
      @NonNull TextView tvAiSceneReportEmpty,
      @NonNull RecyclerView serviceList,
      @NonNull View header,
      @NonNull View goBack,
      @NonNull View sharedDevice,
      @NonNull View deviceSetting,
      @NonNull LayoutDeviceAllMessageBinding includeLayoutAllMessage) {
    this.rootView = rootView;
    this.tvAiSceneDetail = tvAiSceneDetail;
    this.thirtyDaysBannerView = thirtyDaysBannerView;
    this.messageList = messageList;
    this.deviceName = deviceName;
    this.deviceType = deviceType;
    this.emptyView = emptyView;
    this.layoutAiSceneEntry = layoutAiSceneEntry;
    this.cover = cover;
    this.tvCurrentScene = tvCurrentScene;
    this.tvAiSceneReportTime = tvAiSceneReportTime;
    this.rvAiSceneReport = rvAiSceneReport;
    this.tvAiSceneReportEmpty = tvAiSceneReportEmpty;
    this.serviceList = serviceList;
    this.header = header;
    this.goBack = goBack;
    this.sharedDevice = sharedDevice;
    this.deviceSetting = deviceSetting;
    this.includeLayoutAllMessage = includeLayoutAllMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiSceneHomepageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiSceneHomepageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ai_scene_homepage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiSceneHomepageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvAiSceneDetail;
      TextView tvAiSceneDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvAiSceneDetail == null) {
        break missingId;
      }

      id = R.id.thirty_days_banner_view;
      ThirtyDaysBannerView thirtyDaysBannerView = ViewBindings.findChildViewById(rootView, id);
      if (thirtyDaysBannerView == null) {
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

      id = R.id.device_type;
      TextView deviceType = ViewBindings.findChildViewById(rootView, id);
      if (deviceType == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }
      LayoutNoMessageViewBinding binding_emptyView = LayoutNoMessageViewBinding.bind(emptyView);

      id = R.id.layout_ai_scene_entry;
      FrameLayout layoutAiSceneEntry = ViewBindings.findChildViewById(rootView, id);
      if (layoutAiSceneEntry == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.tv_current_scene;
      TextView tvCurrentScene = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentScene == null) {
        break missingId;
      }

      id = R.id.tv_ai_scene_report_time;
      TextView tvAiSceneReportTime = ViewBindings.findChildViewById(rootView, id);
      if (tvAiSceneReportTime == null) {
        break missingId;
      }

      id = R.id.rv_ai_scene_report;
      RecyclerView rvAiSceneReport = ViewBindings.findChildViewById(rootView, id);
      if (rvAiSceneReport == null) {
        break missingId;
      }

      id = R.id.tv_ai_scene_report_empty;
      TextView tvAiSceneReportEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvAiSceneReportEmpty == null) {
        break missingId;
      }

      id = R.id.service_list;
      RecyclerView serviceList = ViewBindings.findChildViewById(rootView, id);
      if (serviceList == null) {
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

      id = R.id.include_layout_all_message;
      View includeLayoutAllMessage = ViewBindings.findChildViewById(rootView, id);
      if (includeLayoutAllMessage == null) {
        break missingId;
      }
      LayoutDeviceAllMessageBinding binding_includeLayoutAllMessage = LayoutDeviceAllMessageBinding.bind(includeLayoutAllMessage);



      return new ActivityAiSceneHomepageBinding((FrameLayout) rootView, tvAiSceneDetail, thirtyDaysBannerView, messageList, deviceName, deviceType, binding_emptyView, layoutAiSceneEntry, cover, tvCurrentScene, tvAiSceneReportTime, rvAiSceneReport, tvAiSceneReportEmpty, serviceList, header, goBack, sharedDevice, deviceSetting, binding_includeLayoutAllMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
