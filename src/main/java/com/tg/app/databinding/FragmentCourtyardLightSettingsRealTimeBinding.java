package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tg.app.R;
import com.tg.lamp.view.LampPlayerProgressView;

public final class FragmentCourtyardLightSettingsRealTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Switch switchLight;

  @NonNull
  public final LampPlayerProgressView sbBrightness;

  @NonNull
  public final TextView tvBrightnessNum;

  @NonNull
  public final FrameLayout layoutMoreSettings;

  @NonNull
  public final Button btnMoreSettings;

  private FragmentCourtyardLightSettingsRealTimeBinding(@NonNull LinearLayout rootView,
      @NonNull Switch switchLight,
      @NonNull LampPlayerProgressView sbBrightness,
      @NonNull TextView tvBrightnessNum,
      @NonNull FrameLayout layoutMoreSettings,
      @NonNull Button btnMoreSettings) {
    this.rootView = rootView;
    this.switchLight = switchLight;
    this.sbBrightness = sbBrightness;
    this.tvBrightnessNum = tvBrightnessNum;
    this.layoutMoreSettings = layoutMoreSettings;
    this.btnMoreSettings = btnMoreSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCourtyardLightSettingsRealTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCourtyardLightSettingsRealTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_courtyard_light_settings_real_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCourtyardLightSettingsRealTimeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.switch_light;
      Switch switchLight = ViewBindings.findChildViewById(rootView, id);
      if (switchLight == null) {
        break missingId;
      }

      id = R.id.sb_brightness;
      LampPlayerProgressView sbBrightness = ViewBindings.findChildViewById(rootView, id);
      if (sbBrightness == null) {
        break missingId;
      }

      id = R.id.tv_brightness_num;
      TextView tvBrightnessNum = ViewBindings.findChildViewById(rootView, id);
      if (tvBrightnessNum == null) {
        break missingId;
      }

      id = R.id.layout_more_settings;
      FrameLayout layoutMoreSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutMoreSettings == null) {
        break missingId;
      }

      id = R.id.btn_more_settings;
      Button btnMoreSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreSettings == null) {
        break missingId;
      }

      return new FragmentCourtyardLightSettingsRealTimeBinding((LinearLayout) rootView, switchLight, sbBrightness, tvBrightnessNum, layoutMoreSettings, btnMoreSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
