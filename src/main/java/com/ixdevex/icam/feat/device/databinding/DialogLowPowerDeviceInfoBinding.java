package com.ixdevex.icam.feat.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device.R;

public final class DialogLowPowerDeviceInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceStatus;

  @NonNull
  public final TextView deviceSignalLevel;

  @NonNull
  public final TextView carrierText;

  @NonNull
  public final FrameLayout rlCarrier;

  @NonNull
  public final TextView simCardNumText;

  @NonNull
  public final FrameLayout rlSimCard;

  @NonNull
  public final View closeBtn;

  @NonNull
  public final FrameLayout rlSwitchSimCard;

  private DialogLowPowerDeviceInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceStatus,
      @NonNull TextView deviceSignalLevel,
      @NonNull TextView carrierText,
      @NonNull FrameLayout rlCarrier,
      @NonNull TextView simCardNumText,
      @NonNull FrameLayout rlSimCard,
      @NonNull View closeBtn,
      @NonNull FrameLayout rlSwitchSimCard) {
    this.rootView = rootView;
    this.deviceStatus = deviceStatus;
    this.deviceSignalLevel = deviceSignalLevel;
    this.carrierText = carrierText;
    this.rlCarrier = rlCarrier;
    this.simCardNumText = simCardNumText;
    this.rlSimCard = rlSimCard;
    this.closeBtn = closeBtn;
    this.rlSwitchSimCard = rlSwitchSimCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLowPowerDeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLowPowerDeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_low_power_device_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLowPowerDeviceInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.device_status;
      TextView deviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatus == null) {
        break missingId;
      }

      id = R.id.device_signal_level;
      TextView deviceSignalLevel = ViewBindings.findChildViewById(rootView, id);
      if (deviceSignalLevel == null) {
        break missingId;
      }

      id = R.id.carrier_text;
      TextView carrierText = ViewBindings.findChildViewById(rootView, id);
      if (carrierText == null) {
        break missingId;
      }

      id = R.id.rl_carrier;
      FrameLayout rlCarrier = ViewBindings.findChildViewById(rootView, id);
      if (rlCarrier == null) {
        break missingId;
      }

      id = R.id.sim_card_num_text;
      TextView simCardNumText = ViewBindings.findChildViewById(rootView, id);
      if (simCardNumText == null) {
        break missingId;
      }

      id = R.id.rl_sim_card;
      FrameLayout rlSimCard = ViewBindings.findChildViewById(rootView, id);
      if (rlSimCard == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      View closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.rl_switch_sim_card;
      FrameLayout rlSwitchSimCard = ViewBindings.findChildViewById(rootView, id);
      if (rlSwitchSimCard == null) {
        break missingId;
      }

      return new DialogLowPowerDeviceInfoBinding((LinearLayout) rootView, deviceStatus, deviceSignalLevel, carrierText, rlCarrier, simCardNumText, rlSimCard, closeBtn, rlSwitchSimCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
