package com.ixdevex.icam.feat.deviceyardlamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.deviceyardlamp.R;
import com.zaldefen.view.SettingItemCheckBoxView;

public final class ActivityLampTimingDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView timingTime;

  @NonNull
  public final TextView selectWeekTitle;

  @NonNull
  public final SettingItemCheckBoxView lightUp;

  @NonNull
  public final SettingItemCheckBoxView lightOff;

  @NonNull
  public final TextView selectWeekDesc;

  private ActivityLampTimingDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView timingTime,
      @NonNull TextView selectWeekTitle,
      @NonNull SettingItemCheckBoxView lightUp,
      @NonNull SettingItemCheckBoxView lightOff,
      @NonNull TextView selectWeekDesc) {
    this.rootView = rootView;
    this.timingTime = timingTime;
    this.selectWeekTitle = selectWeekTitle;
    this.lightUp = lightUp;
    this.lightOff = lightOff;
    this.selectWeekDesc = selectWeekDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLampTimingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLampTimingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_lamp_timing_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLampTimingDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.timingTime;
      TextView timingTime = ViewBindings.findChildViewById(rootView, id);
      if (timingTime == null) {
        break missingId;
      }

      id = R.id.select_week_title;
      TextView selectWeekTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectWeekTitle == null) {
        break missingId;
      }

      id = R.id.light_up;
      SettingItemCheckBoxView lightUp = ViewBindings.findChildViewById(rootView, id);
      if (lightUp == null) {
        break missingId;
      }

      id = R.id.light_off;
      SettingItemCheckBoxView lightOff = ViewBindings.findChildViewById(rootView, id);
      if (lightOff == null) {
        break missingId;
      }

      id = R.id.select_week_desc;
      TextView selectWeekDesc = ViewBindings.findChildViewById(rootView, id);
      if (selectWeekDesc == null) {
        break missingId;
      }

      return new ActivityLampTimingDetailsBinding((LinearLayout) rootView, timingTime, selectWeekTitle, lightUp, lightOff, selectWeekDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
