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

public final class ActivityWaterDetectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View tdsDesc;

  @NonNull
  public final View tdsValueLayout;

  @NonNull
  public final View waterQualityHistoryLayout;

  @NonNull
  public final Switch waterAlarmSwitch;

  @NonNull
  public final Switch waterQualitySwitch;

  @NonNull
  public final TextView tdsValue;

  @NonNull
  public final TextView temperatureText;

  @NonNull
  public final TextView ppmText;

  private ActivityWaterDetectBinding(@NonNull LinearLayout rootView, @NonNull TextView ppmText, @NonNull TextView temperatureText, @NonNull TextView tdsValue, @NonNull Switch waterQualitySwitch, @NonNull Switch waterAlarmSwitch, @NonNull View waterQualityHistoryLayout, @NonNull View tdsValueLayout, @NonNull View tdsDesc) {
    this.rootView = rootView;
    this.ppmText = ppmText;
    this.temperatureText = temperatureText;
    this.tdsValue = tdsValue;
    this.waterQualitySwitch = waterQualitySwitch;
    this.waterAlarmSwitch = waterAlarmSwitch;
    this.waterQualityHistoryLayout = waterQualityHistoryLayout;
    this.tdsValueLayout = tdsValueLayout;
    this.tdsDesc = tdsDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWaterDetectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWaterDetectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_water_detect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWaterDetectBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    int id;
    missingId: {
      id = R.id.ppmText;
      TextView ppmText = ViewBindings.findChildViewById(rootView, id);
      if (ppmText == null) {
        break missingId;
      }

      id = R.id.temperatureText;
      TextView temperatureText = ViewBindings.findChildViewById(rootView, id);
      if (temperatureText == null) {
        break missingId;
      }

      id = R.id.tdsValue;
      TextView tdsValue = ViewBindings.findChildViewById(rootView, id);
      if (tdsValue == null) {
        break missingId;
      }

      id = R.id.waterQualitySwitch;
      Switch waterQualitySwitch = ViewBindings.findChildViewById(rootView, id);
      if (waterQualitySwitch == null) {
        break missingId;
      }

      id = R.id.waterAlarmSwitch;
      Switch waterAlarmSwitch = ViewBindings.findChildViewById(rootView, id);
      if (waterAlarmSwitch == null) {
        break missingId;
      }

      id = R.id.waterQualityHistoryLayout;
      View waterQualityHistoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (waterQualityHistoryLayout == null) {
        break missingId;
      }

      id = R.id.tdsValueLayout;
      View tdsValueLayout = ViewBindings.findChildViewById(rootView, id);
      if (tdsValueLayout == null) {
        break missingId;
      }

      id = R.id.tdsDesc;
      View tdsDesc = ViewBindings.findChildViewById(rootView, id);
      if (tdsDesc == null) {
        break missingId;
      }

      return new ActivityWaterDetectBinding((LinearLayout) rootView, ppmText, temperatureText, tdsValue, waterQualitySwitch, waterAlarmSwitch, waterQualityHistoryLayout, tdsValueLayout, tdsDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
