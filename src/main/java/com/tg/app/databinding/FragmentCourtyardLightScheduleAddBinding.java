package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tg.app.R;

public final class FragmentCourtyardLightScheduleAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvFromTime;

  @NonNull
  public final TextView tvToTime;

  @NonNull
  public final TextView tvRepeatContent;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnRepeatSetting;

  @NonNull
  public final FrameLayout layoutRepeatSetting;

  @NonNull
  public final Button btnSelect;

  @NonNull
  public final TextView tvNextDay;

  private FragmentCourtyardLightScheduleAddBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvFromTime,
      @NonNull TextView tvToTime,
      @NonNull TextView tvRepeatContent,
      @NonNull Button btnBack,
      @NonNull Button btnRepeatSetting,
      @NonNull FrameLayout layoutRepeatSetting,
      @NonNull Button btnSelect,
      @NonNull TextView tvNextDay) {
    this.rootView = rootView;
    this.tvFromTime = tvFromTime;
    this.tvToTime = tvToTime;
    this.tvRepeatContent = tvRepeatContent;
    this.btnBack = btnBack;
    this.btnRepeatSetting = btnRepeatSetting;
    this.layoutRepeatSetting = layoutRepeatSetting;
    this.btnSelect = btnSelect;
    this.tvNextDay = tvNextDay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCourtyardLightScheduleAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCourtyardLightScheduleAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_courtyard_light_schedule_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCourtyardLightScheduleAddBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_from_time;
      TextView tvFromTime = ViewBindings.findChildViewById(rootView, id);
      if (tvFromTime == null) {
        break missingId;
      }

      id = R.id.tv_to_time;
      TextView tvToTime = ViewBindings.findChildViewById(rootView, id);
      if (tvToTime == null) {
        break missingId;
      }

      id = R.id.tv_repeat_content;
      TextView tvRepeatContent = ViewBindings.findChildViewById(rootView, id);
      if (tvRepeatContent == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_repeat_setting;
      Button btnRepeatSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnRepeatSetting == null) {
        break missingId;
      }

      id = R.id.layout_repeat_setting;
      FrameLayout layoutRepeatSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutRepeatSetting == null) {
        break missingId;
      }

      id = R.id.btn_select;
      Button btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.tv_next_day;
      TextView tvNextDay = ViewBindings.findChildViewById(rootView, id);
      if (tvNextDay == null) {
        break missingId;
      }

      return new FragmentCourtyardLightScheduleAddBinding((LinearLayout) rootView, tvFromTime, tvToTime, tvRepeatContent, btnBack, btnRepeatSetting, layoutRepeatSetting, btnSelect, tvNextDay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
