package com.ixdevex.icam.feat.device_setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_setting.R;

public final class ActivityDeviceSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView chieflyRv;

  @NonNull
  public final RecyclerView secondlyRv;

  @NonNull
  public final RecyclerView otherRv;

  @NonNull
  public final View deviceInfo;

  @NonNull
  public final TextView bottomMenu;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView signal;

  @NonNull
  public final ImageView electricQuantity;

  @NonNull
  public final View settingGuide;

  private ActivityDeviceSettingBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView chieflyRv,
      @NonNull RecyclerView secondlyRv,
      @NonNull RecyclerView otherRv,
      @NonNull View deviceInfo,
      @NonNull TextView bottomMenu,
      @NonNull TextView deviceName,
      @NonNull TextView signal,
      @NonNull ImageView electricQuantity,
      @NonNull View settingGuide) {
    this.rootView = rootView;
    this.chieflyRv = chieflyRv;
    this.secondlyRv = secondlyRv;
    this.otherRv = otherRv;
    this.deviceInfo = deviceInfo;
    this.bottomMenu = bottomMenu;
    this.deviceName = deviceName;
    this.signal = signal;
    this.electricQuantity = electricQuantity;
    this.settingGuide = settingGuide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_device_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chiefly_rv;
      RecyclerView chieflyRv = ViewBindings.findChildViewById(rootView, id);
      if (chieflyRv == null) {
        break missingId;
      }

      id = R.id.secondly_rv;
      RecyclerView secondlyRv = ViewBindings.findChildViewById(rootView, id);
      if (secondlyRv == null) {
        break missingId;
      }

      id = R.id.other_rv;
      RecyclerView otherRv = ViewBindings.findChildViewById(rootView, id);
      if (otherRv == null) {
        break missingId;
      }

      id = R.id.device_info;
      View deviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfo == null) {
        break missingId;
      }

      id = R.id.bottom_menu;
      TextView bottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.deviceName;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.signal;
      TextView signal = ViewBindings.findChildViewById(rootView, id);
      if (signal == null) {
        break missingId;
      }

      id = R.id.electricQuantity;
      ImageView electricQuantity = ViewBindings.findChildViewById(rootView, id);
      if (electricQuantity == null) {
        break missingId;
      }

      id = R.id.setting_guide;
      View settingGuide = ViewBindings.findChildViewById(rootView, id);
      if (settingGuide == null) {
        break missingId;
      }

      return new ActivityDeviceSettingBinding((LinearLayout) rootView, chieflyRv, secondlyRv, otherRv, deviceInfo, bottomMenu, deviceName, signal, electricQuantity, settingGuide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
