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

public final class ActivityPetFeederHomepageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View header;

  @NonNull
  public final Button errorBtn;

  @NonNull
  public final View goBack;

  @NonNull
  public final View sharedDevice;

  @NonNull
  public final View deviceSetting;

  @NonNull
  public final RecyclerView serviceList;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final RecyclerView rvHighlight;

  @NonNull
  public final RecyclerView rvFeedTag;

  @NonNull
  public final TextView tvTotalFeedAmount;

  @NonNull
  public final TextView tvTodayFeedTitle;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final View leftStatus;

  @NonNull
  public final ImageView appCompatImageView3;

  @NonNull
  public final FrameLayout layoutFeedNow;

  @NonNull
  public final FrameLayout layoutFeedPlan;

  @NonNull
  public final FrameLayout layoutHighlightDefault;

  @NonNull
  public final TextView tvHighlightMore;

  @NonNull
  public final LayoutDeviceAllMessageBinding includeLayoutAllMessage;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final View errorLockService;

  @NonNull
  public final View emptyView;

  @NonNull
  public final ThirtyDaysBannerView thirtyDaysBannerView;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final TextView errorDesc;

  @NonNull
  public final TextView tvNextFeedTime;

  @NonNull
  public final FrameLayout layoutHighlight;

  @NonNull
  public final TextView tvHighlightDefaultContent;

  @NonNull
  public final FrameLayout webViewContainer;

  @NonNull
  public final FrameLayout layoutFeed;

  @NonNull
  public final ImageView leftStatusIcon;

  @NonNull
  public final TextView leftStatusDesc;

  private ActivityPetFeederHomepageBinding(@NonNull FrameLayout rootView,
      @NonNull View header,
      @NonNull Button errorBtn,
      @NonNull View goBack,
      @NonNull View sharedDevice,
      @NonNull View deviceSetting,
      @NonNull RecyclerView serviceList,
      @NonNull RecyclerView messageList,
      @NonNull RecyclerView rvHighlight,
      @NonNull RecyclerView rvFeedTag,
      @NonNull TextView tvTotalFeedAmount,
      @NonNull TextView tvTodayFeedTitle,
      @NonNull ImageView ivCover,
      @NonNull View leftStatus,
      @NonNull ImageView appCompatImageView3,
      @NonNull FrameLayout layoutFeedNow,
      @NonNull FrameLayout layoutFeedPlan,
      @NonNull FrameLayout layoutHighlightDefault,
      @NonNull TextView tvHighlightMore,
      @NonNull LayoutDeviceAllMessageBinding includeLayoutAllMessage,
      @NonNull TextView deviceName,
      @NonNull View errorLockService,
      @NonNull View emptyView,
      @NonNull ThirtyDaysBannerView thirtyDaysBannerView,
      @NonNull TextView errorTitle,
      @NonNull TextView errorDesc,
      @NonNull TextView tvNextFeedTime,
      @NonNull FrameLayout layoutHighlight,
      @NonNull TextView tvHighlightDefaultContent,
      @NonNull FrameLayout webViewContainer,
      @NonNull FrameLayout layoutFeed,
      @NonNull ImageView leftStatusIcon,
      @NonNull TextView leftStatusDesc) {
    this.rootView = rootView;
    this.header = header;
    this.errorBtn = errorBtn;
    this.goBack = goBack;
    this.sharedDevice = sharedDevice;
    this.deviceSetting = deviceSetting;
    this.serviceList = serviceList;
    this.messageList = messageList;
    this.rvHighlight = rvHighlight;
    this.rvFeedTag = rvFeedTag;
    this.tvTotalFeedAmount = tvTotalFeedAmount;
    this.tvTodayFeedTitle = tvTodayFeedTitle;
    this.ivCover = ivCover;
    this.leftStatus = leftStatus;
    this.appCompatImageView3 = appCompatImageView3;
    this.layoutFeedNow = layoutFeedNow;
    this.layoutFeedPlan = layoutFeedPlan;
    this.layoutHighlightDefault = layoutHighlightDefault;
    this.tvHighlightMore = tvHighlightMore;
    this.includeLayoutAllMessage = includeLayoutAllMessage;
    this.deviceName = deviceName;
    this.errorLockService = errorLockService;
    this.emptyView = emptyView;
    this.thirtyDaysBannerView = thirtyDaysBannerView;
    this.errorTitle = errorTitle;
    this.errorDesc = errorDesc;
    this.tvNextFeedTime = tvNextFeedTime;
    this.layoutHighlight = layoutHighlight;
    this.tvHighlightDefaultContent = tvHighlightDefaultContent;
    this.webViewContainer = webViewContainer;
    this.layoutFeed = layoutFeed;
    this.leftStatusIcon = leftStatusIcon;
    this.leftStatusDesc = leftStatusDesc;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPetFeederHomepageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPetFeederHomepageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pet_feeder_homepage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPetFeederHomepageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.error_btn;
      Button errorBtn = ViewBindings.findChildViewById(rootView, id);
      if (errorBtn == null) {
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

      id = R.id.rv_highlight;
      RecyclerView rvHighlight = ViewBindings.findChildViewById(rootView, id);
      if (rvHighlight == null) {
        break missingId;
      }

      id = R.id.rv_feed_tag;
      RecyclerView rvFeedTag = ViewBindings.findChildViewById(rootView, id);
      if (rvFeedTag == null) {
        break missingId;
      }

      id = R.id.tv_total_feed_amount;
      TextView tvTotalFeedAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalFeedAmount == null) {
        break missingId;
      }

      id = R.id.tv_today_feed_title;
      TextView tvTodayFeedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayFeedTitle == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.left_status;
      View leftStatus = ViewBindings.findChildViewById(rootView, id);
      if (leftStatus == null) {
        break missingId;
      }

      id = R.id.app_compat_image_view3;
      ImageView appCompatImageView3 = ViewBindings.findChildViewById(rootView, id);
      if (appCompatImageView3 == null) {
        break missingId;
      }

      id = R.id.layout_feed_now;
      FrameLayout layoutFeedNow = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedNow == null) {
        break missingId;
      }

      id = R.id.layout_feed_plan;
      FrameLayout layoutFeedPlan = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedPlan == null) {
        break missingId;
      }

      id = R.id.layout_highlight_default;
      FrameLayout layoutHighlightDefault = ViewBindings.findChildViewById(rootView, id);
      if (layoutHighlightDefault == null) {
        break missingId;
      }

      id = R.id.tv_highlight_more;
      TextView tvHighlightMore = ViewBindings.findChildViewById(rootView, id);
      if (tvHighlightMore == null) {
        break missingId;
      }

      id = R.id.include_layout_all_message;
      View includeLayoutAllMessage = ViewBindings.findChildViewById(rootView, id);
      if (includeLayoutAllMessage == null) {
        break missingId;
      }
      LayoutDeviceAllMessageBinding binding_includeLayoutAllMessage = LayoutDeviceAllMessageBinding.bind(includeLayoutAllMessage);

      id = R.id.deviceName;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.error_lock_service;
      View errorLockService = ViewBindings.findChildViewById(rootView, id);
      if (errorLockService == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.thirty_days_banner_view;
      ThirtyDaysBannerView thirtyDaysBannerView = ViewBindings.findChildViewById(rootView, id);
      if (thirtyDaysBannerView == null) {
        break missingId;
      }

      id = R.id.error_title;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.error_desc;
      TextView errorDesc = ViewBindings.findChildViewById(rootView, id);
      if (errorDesc == null) {
        break missingId;
      }

      id = R.id.tv_next_feed_time;
      TextView tvNextFeedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvNextFeedTime == null) {
        break missingId;
      }

      id = R.id.layout_highlight;
      FrameLayout layoutHighlight = ViewBindings.findChildViewById(rootView, id);
      if (layoutHighlight == null) {
        break missingId;
      }

      id = R.id.tv_highlight_default_content;
      TextView tvHighlightDefaultContent = ViewBindings.findChildViewById(rootView, id);
      if (tvHighlightDefaultContent == null) {
        break missingId;
      }

      id = R.id.web_view_container;
      FrameLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewContainer == null) {
        break missingId;
      }

      id = R.id.layout_feed;
      FrameLayout layoutFeed = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeed == null) {
        break missingId;
      }

      id = R.id.left_status_icon;
      ImageView leftStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftStatusIcon == null) {
        break missingId;
      }

      id = R.id.left_status_desc;
      TextView leftStatusDesc = ViewBindings.findChildViewById(rootView, id);
      if (leftStatusDesc == null) {
        break missingId;
      }

      return new ActivityPetFeederHomepageBinding((FrameLayout) rootView, header, errorBtn, goBack, sharedDevice, deviceSetting, serviceList, messageList, rvHighlight, rvFeedTag, tvTotalFeedAmount, tvTodayFeedTitle, ivCover, leftStatus, appCompatImageView3, layoutFeedNow, layoutFeedPlan, layoutHighlightDefault, tvHighlightMore, binding_includeLayoutAllMessage, deviceName, errorLockService, emptyView, thirtyDaysBannerView, errorTitle, errorDesc, tvNextFeedTime, layoutHighlight, tvHighlightDefaultContent, webViewContainer, layoutFeed, leftStatusIcon, leftStatusDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
