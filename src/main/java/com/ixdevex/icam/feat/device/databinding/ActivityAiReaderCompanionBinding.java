package com.ixdevex.icam.feat.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device.R;

public final class ActivityAiReaderCompanionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View goBack;

  @NonNull
  public final View sharedDevice;

  @NonNull
  public final View deviceSetting;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final FrameLayout llViewAllLearn;

  @NonNull
  public final View learnServerOpen;

  @NonNull
  public final View openService;

  @NonNull
  public final View aiCompanionService;

  @NonNull
  public final FrameLayout sitDownItem;

  @NonNull
  public final FrameLayout sitIncorrectlyItem;

  @NonNull
  public final FrameLayout llViewAllCallRecord;

  @NonNull
  public final FrameLayout rlHomeWorkRecord;

  @NonNull
  public final TextView aiCompanionServiceState;

  @NonNull
  public final TextView aiCompanionDate;

  @NonNull
  public final View learnDurationArea;

  @NonNull
  public final View lockArea;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView lastCallDateOrDesc;

  @NonNull
  public final TextView lastCallTime;

  @NonNull
  public final TextView lastLearnDateOrDesc;

  @NonNull
  public final TextView lastLearnTime;

  @NonNull
  public final TextView learnDuration;

  @NonNull
  public final TextView sitDownCount;

  @NonNull
  public final ImageView ivAllLearnLock;

  @NonNull
  public final TextView sitIncorrectlyCount;

  @NonNull
  public final RecyclerView weekTabs;

  @NonNull
  public final NestedScrollView scrollView;

  private ActivityAiReaderCompanionBinding(@NonNull FrameLayout rootView,
      @NonNull View goBack,
      @NonNull View sharedDevice,
      @NonNull View deviceSetting,
      @NonNull ImageView cover,
      @NonNull FrameLayout llViewAllLearn,
      @NonNull View learnServerOpen,
      @NonNull View openService,
      @NonNull View aiCompanionService,
      @NonNull FrameLayout sitDownItem,
      @NonNull FrameLayout sitIncorrectlyItem,
      @NonNull FrameLayout llViewAllCallRecord,
      @NonNull FrameLayout rlHomeWorkRecord,
      @NonNull TextView aiCompanionServiceState,
      @NonNull TextView aiCompanionDate,
      @NonNull View learnDurationArea,
      @NonNull View lockArea,
      @NonNull TextView deviceName,
      @NonNull TextView lastCallDateOrDesc,
      @NonNull TextView lastCallTime,
      @NonNull TextView lastLearnDateOrDesc,
      @NonNull TextView lastLearnTime,
      @NonNull TextView learnDuration,
      @NonNull TextView sitDownCount,
      @NonNull ImageView ivAllLearnLock,
      @NonNull TextView sitIncorrectlyCount,
      @NonNull RecyclerView weekTabs,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.goBack = goBack;
    this.sharedDevice = sharedDevice;
    this.deviceSetting = deviceSetting;
    this.cover = cover;
    this.llViewAllLearn = llViewAllLearn;
    this.learnServerOpen = learnServerOpen;
    this.openService = openService;
    this.aiCompanionService = aiCompanionService;
    this.sitDownItem = sitDownItem;
    this.sitIncorrectlyItem = sitIncorrectlyItem;
    this.llViewAllCallRecord = llViewAllCallRecord;
    this.rlHomeWorkRecord = rlHomeWorkRecord;
    this.aiCompanionServiceState = aiCompanionServiceState;
    this.aiCompanionDate = aiCompanionDate;
    this.learnDurationArea = learnDurationArea;
    this.lockArea = lockArea;
    this.deviceName = deviceName;
    this.lastCallDateOrDesc = lastCallDateOrDesc;
    this.lastCallTime = lastCallTime;
    this.lastLearnDateOrDesc = lastLearnDateOrDesc;
    this.lastLearnTime = lastLearnTime;
    this.learnDuration = learnDuration;
    this.sitDownCount = sitDownCount;
    this.ivAllLearnLock = ivAllLearnLock;
    this.sitIncorrectlyCount = sitIncorrectlyCount;
    this.weekTabs = weekTabs;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiReaderCompanionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiReaderCompanionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ai_reader_companion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiReaderCompanionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.ll_view_all_learn;
      FrameLayout llViewAllLearn = ViewBindings.findChildViewById(rootView, id);
      if (llViewAllLearn == null) {
        break missingId;
      }

      id = R.id.learn_server_open;
      View learnServerOpen = ViewBindings.findChildViewById(rootView, id);
      if (learnServerOpen == null) {
        break missingId;
      }

      id = R.id.open_service;
      View openService = ViewBindings.findChildViewById(rootView, id);
      if (openService == null) {
        break missingId;
      }

      id = R.id.ai_companion_service;
      View aiCompanionService = ViewBindings.findChildViewById(rootView, id);
      if (aiCompanionService == null) {
        break missingId;
      }

      id = R.id.sit_down_item;
      FrameLayout sitDownItem = ViewBindings.findChildViewById(rootView, id);
      if (sitDownItem == null) {
        break missingId;
      }

      id = R.id.sit_incorrectly_item;
      FrameLayout sitIncorrectlyItem = ViewBindings.findChildViewById(rootView, id);
      if (sitIncorrectlyItem == null) {
        break missingId;
      }

      id = R.id.ll_view_all_call_record;
      FrameLayout llViewAllCallRecord = ViewBindings.findChildViewById(rootView, id);
      if (llViewAllCallRecord == null) {
        break missingId;
      }

      id = R.id.rl_home_work_record;
      FrameLayout rlHomeWorkRecord = ViewBindings.findChildViewById(rootView, id);
      if (rlHomeWorkRecord == null) {
        break missingId;
      }

      id = R.id.ai_companion_service_state;
      TextView aiCompanionServiceState = ViewBindings.findChildViewById(rootView, id);
      if (aiCompanionServiceState == null) {
        break missingId;
      }

      id = R.id.ai_companion_date;
      TextView aiCompanionDate = ViewBindings.findChildViewById(rootView, id);
      if (aiCompanionDate == null) {
        break missingId;
      }

      id = R.id.learn_duration_area;
      View learnDurationArea = ViewBindings.findChildViewById(rootView, id);
      if (learnDurationArea == null) {
        break missingId;
      }

      id = R.id.lock_area;
      View lockArea = ViewBindings.findChildViewById(rootView, id);
      if (lockArea == null) {
        break missingId;
      }

      id = R.id.deviceName;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.last_call_date_or_desc;
      TextView lastCallDateOrDesc = ViewBindings.findChildViewById(rootView, id);
      if (lastCallDateOrDesc == null) {
        break missingId;
      }

      id = R.id.last_call_time;
      TextView lastCallTime = ViewBindings.findChildViewById(rootView, id);
      if (lastCallTime == null) {
        break missingId;
      }

      id = R.id.last_learn_date_or_desc;
      TextView lastLearnDateOrDesc = ViewBindings.findChildViewById(rootView, id);
      if (lastLearnDateOrDesc == null) {
        break missingId;
      }

      id = R.id.last_learn_time;
      TextView lastLearnTime = ViewBindings.findChildViewById(rootView, id);
      if (lastLearnTime == null) {
        break missingId;
      }

      id = R.id.learn_duration;
      TextView learnDuration = ViewBindings.findChildViewById(rootView, id);
      if (learnDuration == null) {
        break missingId;
      }

      id = R.id.sit_down_count;
      TextView sitDownCount = ViewBindings.findChildViewById(rootView, id);
      if (sitDownCount == null) {
        break missingId;
      }

      id = R.id.iv_all_learn_lock;
      ImageView ivAllLearnLock = ViewBindings.findChildViewById(rootView, id);
      if (ivAllLearnLock == null) {
        break missingId;
      }

      id = R.id.sit_incorrectly_count;
      TextView sitIncorrectlyCount = ViewBindings.findChildViewById(rootView, id);
      if (sitIncorrectlyCount == null) {
        break missingId;
      }

      id = R.id.week_tabs;
      RecyclerView weekTabs = ViewBindings.findChildViewById(rootView, id);
      if (weekTabs == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new ActivityAiReaderCompanionBinding((FrameLayout) rootView, goBack, sharedDevice, deviceSetting, cover, llViewAllLearn, learnServerOpen, openService, aiCompanionService, sitDownItem, sitIncorrectlyItem, llViewAllCallRecord, rlHomeWorkRecord, aiCompanionServiceState, aiCompanionDate, learnDurationArea, lockArea, deviceName, lastCallDateOrDesc, lastCallTime, lastLearnDateOrDesc, lastLearnTime, learnDuration, sitDownCount, ivAllLearnLock, sitIncorrectlyCount, weekTabs, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
