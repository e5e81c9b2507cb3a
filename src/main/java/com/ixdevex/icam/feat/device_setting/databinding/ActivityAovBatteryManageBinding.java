package com.ixdevex.icam.feat.device_setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ActivityAovBatteryManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CompatSwitch autoToLowPowerSwitch;

  @NonNull
  public final TextView humanoidDetectTitle;

  @NonNull
  public final TextView humanoidDetectDesc;

  @NonNull
  public final View captureInterval;

  @NonNull
  public final View maximumRecordingDuration;

  @NonNull
  public final View eventFiringInterval;

  @NonNull
  public final View autoToLowPowerSetting;

  @NonNull
  public final Switch humanoidDetectSwitch;

  @NonNull
  public final Switch vehicleDetectSwitch;

  @NonNull
  public final View vehicleDetect;

  @NonNull
  public final View lowAnchor;

  @NonNull
  public final View centreAnchor;

  @NonNull
  public final View highAnchor;

  @NonNull
  public final View workModePlan;

  @NonNull
  public final View batteryLeft;

  @NonNull
  public final RecyclerView workModeList;

  @NonNull
  public final TextView captureIntervalValue;

  @NonNull
  public final TextView maximumRecordingDurationValue;

  @NonNull
  public final TextView eventFiringIntervalValue;

  @NonNull
  public final TextView autoToLowPowerRatio;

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

  private ActivityAovBatteryManageBinding(@NonNull LinearLayout rootView,
      @NonNull CompatSwitch autoToLowPowerSwitch,
      @NonNull TextView humanoidDetectTitle,
      @NonNull TextView humanoidDetectDesc,
      @NonNull View captureInterval,
      @NonNull View maximumRecordingDuration,
      @NonNull View eventFiringInterval,
      @NonNull View autoToLowPowerSetting,
      @NonNull Switch humanoidDetectSwitch,
      @NonNull Switch vehicleDetectSwitch,
      @NonNull View vehicleDetect,
      @NonNull View lowAnchor,
      @NonNull View centreAnchor,
      @NonNull View highAnchor,
      @NonNull View workModePlan,
      @NonNull View batteryLeft,
      @NonNull RecyclerView workModeList,
      @NonNull TextView captureIntervalValue,
      @NonNull TextView maximumRecordingDurationValue,
      @NonNull TextView eventFiringIntervalValue,
      @NonNull TextView autoToLowPowerRatio,
      @NonNull ImageView lowAnchorIcon,
      @NonNull ImageView centreAnchorIcon,
      @NonNull ImageView highAnchorIcon,
      @NonNull View lowToCentre,
      @NonNull View centreToHigh) {
    this.rootView = rootView;
    this.autoToLowPowerSwitch = autoToLowPowerSwitch;
    this.humanoidDetectTitle = humanoidDetectTitle;
    this.humanoidDetectDesc = humanoidDetectDesc;
    this.captureInterval = captureInterval;
    this.maximumRecordingDuration = maximumRecordingDuration;
    this.eventFiringInterval = eventFiringInterval;
    this.autoToLowPowerSetting = autoToLowPowerSetting;
    this.humanoidDetectSwitch = humanoidDetectSwitch;
    this.vehicleDetectSwitch = vehicleDetectSwitch;
    this.vehicleDetect = vehicleDetect;
    this.lowAnchor = lowAnchor;
    this.centreAnchor = centreAnchor;
    this.highAnchor = highAnchor;
    this.workModePlan = workModePlan;
    this.batteryLeft = batteryLeft;
    this.workModeList = workModeList;
    this.captureIntervalValue = captureIntervalValue;
    this.maximumRecordingDurationValue = maximumRecordingDurationValue;
    this.eventFiringIntervalValue = eventFiringIntervalValue;
    this.autoToLowPowerRatio = autoToLowPowerRatio;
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
  public static ActivityAovBatteryManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAovBatteryManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_aov_battery_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAovBatteryManageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.auto_to_low_power_switch;
      CompatSwitch autoToLowPowerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoToLowPowerSwitch == null) {
        break missingId;
      }

      id = R.id.humanoid_detect_title;
      TextView humanoidDetectTitle = ViewBindings.findChildViewById(rootView, id);
      if (humanoidDetectTitle == null) {
        break missingId;
      }

      id = R.id.humanoid_detect_desc;
      TextView humanoidDetectDesc = ViewBindings.findChildViewById(rootView, id);
      if (humanoidDetectDesc == null) {
        break missingId;
      }

      id = R.id.capture_interval;
      View captureInterval = ViewBindings.findChildViewById(rootView, id);
      if (captureInterval == null) {
        break missingId;
      }

      id = R.id.maximum_recording_duration;
      View maximumRecordingDuration = ViewBindings.findChildViewById(rootView, id);
      if (maximumRecordingDuration == null) {
        break missingId;
      }

      id = R.id.event_firing_interval;
      View eventFiringInterval = ViewBindings.findChildViewById(rootView, id);
      if (eventFiringInterval == null) {
        break missingId;
      }

      id = R.id.auto_to_low_power_setting;
      View autoToLowPowerSetting = ViewBindings.findChildViewById(rootView, id);
      if (autoToLowPowerSetting == null) {
        break missingId;
      }

      id = R.id.humanoid_detect_switch;
      Switch humanoidDetectSwitch = ViewBindings.findChildViewById(rootView, id);
      if (humanoidDetectSwitch == null) {
        break missingId;
      }

      id = R.id.vehicle_detect_switch;
      Switch vehicleDetectSwitch = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetectSwitch == null) {
        break missingId;
      }

      id = R.id.vehicle_detect;
      View vehicleDetect = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetect == null) {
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

      id = R.id.capture_interval_value;
      TextView captureIntervalValue = ViewBindings.findChildViewById(rootView, id);
      if (captureIntervalValue == null) {
        break missingId;
      }

      id = R.id.maximum_recording_duration_value;
      TextView maximumRecordingDurationValue = ViewBindings.findChildViewById(rootView, id);
      if (maximumRecordingDurationValue == null) {
        break missingId;
      }

      id = R.id.event_firing_interval_value;
      TextView eventFiringIntervalValue = ViewBindings.findChildViewById(rootView, id);
      if (eventFiringIntervalValue == null) {
        break missingId;
      }

      id = R.id.auto_to_low_power_ratio;
      TextView autoToLowPowerRatio = ViewBindings.findChildViewById(rootView, id);
      if (autoToLowPowerRatio == null) {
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

      return new ActivityAovBatteryManageBinding((LinearLayout) rootView, autoToLowPowerSwitch, humanoidDetectTitle, humanoidDetectDesc, captureInterval, maximumRecordingDuration, eventFiringInterval, autoToLowPowerSetting, humanoidDetectSwitch, vehicleDetectSwitch, vehicleDetect, lowAnchor, centreAnchor, highAnchor, workModePlan, batteryLeft, workModeList, captureIntervalValue, maximumRecordingDurationValue, eventFiringIntervalValue, autoToLowPowerRatio, lowAnchorIcon, centreAnchorIcon, highAnchorIcon, lowToCentre, centreToHigh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
