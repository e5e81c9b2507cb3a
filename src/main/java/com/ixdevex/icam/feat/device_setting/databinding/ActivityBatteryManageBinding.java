package com.ixdevex.icam.feat.device_setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.core.widget.CompatSwitch;
import com.ixdevex.icam.feat.device_setting.R;

public final class ActivityBatteryManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView humanoidCheckText;

  @NonNull
  public final FrameLayout recordDurationContainer;

  @NonNull
  public final CompatSwitch humanoidSwitch;

  @NonNull
  public final View lowAnchor;

  @NonNull
  public final View centreAnchor;

  @NonNull
  public final View highAnchor;

  @NonNull
  public final View workModePlan;

  @NonNull
  public final Switch screenAlarmSwitch;

  @NonNull
  public final View batteryLeft;

  @NonNull
  public final RecyclerView workModeList;

  @NonNull
  public final View recordArea;

  @NonNull
  public final View humanoidDetection;

  @NonNull
  public final FrameLayout detectionContainer;

  @NonNull
  public final View screenAlarmShow;

  @NonNull
  public final TextView recordDuration;

  @NonNull
  public final ImageView lowAnchorIcon;

  @NonNull
  public final ImageView centreAnchorIcon;

  @NonNull
  public final ImageView highAnchorIcon;

  @NonNull
  public final View lowToCentre;

  @NonNull
  public final View centreToHigh;

  private ActivityBatteryManageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView humanoidCheckText,
      @NonNull FrameLayout recordDurationContainer,
      @NonNull CompatSwitch humanoidSwitch,
      @NonNull View lowAnchor,
      @NonNull View centreAnchor,
      @NonNull View highAnchor,
      @NonNull View workModePlan,
      @NonNull Switch screenAlarmSwitch,
      @NonNull View batteryLeft,
      @NonNull RecyclerView workModeList,
      @NonNull View recordArea,
      @NonNull View humanoidDetection,
      @NonNull FrameLayout detectionContainer,
      @NonNull View screenAlarmShow,
      @NonNull TextView recordDuration,
      @NonNull ImageView lowAnchorIcon,
      @NonNull ImageView centreAnchorIcon,
      @NonNull ImageView highAnchorIcon,
      @NonNull View lowToCentre,
      @NonNull View centreToHigh) {
    this.rootView = rootView;
    this.humanoidCheckText = humanoidCheckText;
    this.recordDurationContainer = recordDurationContainer;
    this.humanoidSwitch = humanoidSwitch;
    this.lowAnchor = lowAnchor;
    this.centreAnchor = centreAnchor;
    this.highAnchor = highAnchor;
    this.workModePlan = workModePlan;
    this.screenAlarmSwitch = screenAlarmSwitch;
    this.batteryLeft = batteryLeft;
    this.workModeList = workModeList;
    this.recordArea = recordArea;
    this.humanoidDetection = humanoidDetection;
    this.detectionContainer = detectionContainer;
    this.screenAlarmShow = screenAlarmShow;
    this.recordDuration = recordDuration;
    this.lowAnchorIcon = lowAnchorIcon;
    this.centreAnchorIcon = centreAnchorIcon;
    this.highAnchorIcon = highAnchorIcon;
    this.lowToCentre = lowToCentre;
    this.centreToHigh = centreToHigh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBatteryManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBatteryManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_battery_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBatteryManageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.humanoid_check_text;
      TextView humanoidCheckText = ViewBindings.findChildViewById(rootView, id);
      if (humanoidCheckText == null) {
        break missingId;
      }

      id = R.id.record_duration_container;
      FrameLayout recordDurationContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordDurationContainer == null) {
        break missingId;
      }

      id = R.id.humanoid_switch;
      CompatSwitch humanoidSwitch = ViewBindings.findChildViewById(rootView, id);
      if (humanoidSwitch == null) {
        break missingId;
      }

      id = R.id.low_anchor;
      View lowAnchor = ViewBindings.findChildViewById(rootView, id);
      if (lowAnchor == null) {
        break missingId;
      }

      id = R.id.centre_anchor;
      View centreAnchor = ViewBindings.findChildViewById(rootView, id);
      if (centreAnchor == null) {
        break missingId;
      }

      id = R.id.high_anchor;
      View highAnchor = ViewBindings.findChildViewById(rootView, id);
      if (highAnchor == null) {
        break missingId;
      }

      id = R.id.work_mode_plan;
      View workModePlan = ViewBindings.findChildViewById(rootView, id);
      if (workModePlan == null) {
        break missingId;
      }

      id = R.id.screen_alarm_switch;
      Switch screenAlarmSwitch = ViewBindings.findChildViewById(rootView, id);
      if (screenAlarmSwitch == null) {
        break missingId;
      }

      id = R.id.battery_left;
      View batteryLeft = ViewBindings.findChildViewById(rootView, id);
      if (batteryLeft == null) {
        break missingId;
      }

      id = R.id.work_mode_list;
      RecyclerView workModeList = ViewBindings.findChildViewById(rootView, id);
      if (workModeList == null) {
        break missingId;
      }

      id = R.id.record_area;
      View recordArea = ViewBindings.findChildViewById(rootView, id);
      if (recordArea == null) {
        break missingId;
      }

      id = R.id.humanoid_detection;
      View humanoidDetection = ViewBindings.findChildViewById(rootView, id);
      if (humanoidDetection == null) {
        break missingId;
      }

      id = R.id.detection_container;
      FrameLayout detectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (detectionContainer == null) {
        break missingId;
      }

      id = R.id.screen_alarm_show;
      View screenAlarmShow = ViewBindings.findChildViewById(rootView, id);
      if (screenAlarmShow == null) {
        break missingId;
      }

      id = R.id.record_duration;
      TextView recordDuration = ViewBindings.findChildViewById(rootView, id);
      if (recordDuration == null) {
        break missingId;
      }

      id = R.id.low_anchor_icon;
      ImageView lowAnchorIcon = ViewBindings.findChildViewById(rootView, id);
      if (lowAnchorIcon == null) {
        break missingId;
      }

      id = R.id.centre_anchor_icon;
      ImageView centreAnchorIcon = ViewBindings.findChildViewById(rootView, id);
      if (centreAnchorIcon == null) {
        break missingId;
      }

      id = R.id.high_anchor_icon;
      ImageView highAnchorIcon = ViewBindings.findChildViewById(rootView, id);
      if (highAnchorIcon == null) {
        break missingId;
      }

      id = R.id.low_to_centre;
      View lowToCentre = ViewBindings.findChildViewById(rootView, id);
      if (lowToCentre == null) {
        break missingId;
      }

      id = R.id.centre_to_high;
      View centreToHigh = ViewBindings.findChildViewById(rootView, id);
      if (centreToHigh == null) {
        break missingId;
      }

      return new ActivityBatteryManageBinding((LinearLayout) rootView, humanoidCheckText, recordDurationContainer, humanoidSwitch, lowAnchor, centreAnchor, highAnchor, workModePlan, screenAlarmSwitch, batteryLeft, workModeList, recordArea, humanoidDetection, detectionContainer, screenAlarmShow, recordDuration, lowAnchorIcon, centreAnchorIcon, highAnchorIcon, lowToCentre, centreToHigh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
