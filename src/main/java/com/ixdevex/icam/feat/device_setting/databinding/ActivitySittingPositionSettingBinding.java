package com.ixdevex.icam.feat.device_setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_setting.R;

public final class ActivitySittingPositionSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Switch abnormalSittingSwitch;

  @NonNull
  public final Switch voicePromptSwitch;

  @NonNull
  public final View frequencyOfCheck;

  @NonNull
  public final View sensitivityOfCheck;

  @NonNull
  public final TextView frequencyDuration;

  @NonNull
  public final TextView sensitivityValue;

  private ActivitySittingPositionSettingBinding(@NonNull LinearLayout rootView,
      @NonNull Switch abnormalSittingSwitch,
      @NonNull Switch voicePromptSwitch,
      @NonNull View frequencyOfCheck,
      @NonNull View sensitivityOfCheck,
      @NonNull TextView frequencyDuration,
      @NonNull TextView sensitivityValue) {
    this.rootView = rootView;
    this.abnormalSittingSwitch = abnormalSittingSwitch;
    this.voicePromptSwitch = voicePromptSwitch;
    this.frequencyOfCheck = frequencyOfCheck;
    this.sensitivityOfCheck = sensitivityOfCheck;
    this.frequencyDuration = frequencyDuration;
    this.sensitivityValue = sensitivityValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySittingPositionSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySittingPositionSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sitting_position_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySittingPositionSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.abnormal_sitting_switch;
      Switch abnormalSittingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (abnormalSittingSwitch == null) {
        break missingId;
      }

      id = R.id.voice_prompt_switch;
      Switch voicePromptSwitch = ViewBindings.findChildViewById(rootView, id);
      if (voicePromptSwitch == null) {
        break missingId;
      }

      id = R.id.frequency_of_check;
      View frequencyOfCheck = ViewBindings.findChildViewById(rootView, id);
      if (frequencyOfCheck == null) {
        break missingId;
      }

      id = R.id.sensitivity_of_check;
      View sensitivityOfCheck = ViewBindings.findChildViewById(rootView, id);
      if (sensitivityOfCheck == null) {
        break missingId;
      }

      id = R.id.frequency_duration;
      TextView frequencyDuration = ViewBindings.findChildViewById(rootView, id);
      if (frequencyDuration == null) {
        break missingId;
      }

      id = R.id.sensitivity_value;
      TextView sensitivityValue = ViewBindings.findChildViewById(rootView, id);
      if (sensitivityValue == null) {
        break missingId;
      }

      return new ActivitySittingPositionSettingBinding((LinearLayout) rootView, abnormalSittingSwitch, voicePromptSwitch, frequencyOfCheck, sensitivityOfCheck, frequencyDuration, sensitivityValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
