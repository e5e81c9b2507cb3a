package com.ixdevex.icam.feat.devicerecording.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.zaldefen.view.SettingItemTextView;
import com.widget.RangeSeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.devicerecording.R;
import com.tg.app.view.wheelview.WheelView;
import com.tg.lamp.view.LampPlayerProgressView;

public final class ActivityVideoRecordSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SettingItemTextView recordType;

  @NonNull
  public final FrameLayout timeHeadGroup;

  @NonNull
  public final RecyclerView timeList;

  @NonNull
  public final FrameLayout timeRangeGroup;

  @NonNull
  public final FrameLayout definitionGroup;

  @NonNull
  public final RecyclerView definitionList;

  @NonNull
  public final RangeSeekBar timeRangeProgress;

  @NonNull
  public final WheelView options;

  @NonNull
  public final TextView configTime;

  @NonNull
  public final TextView timeRangeForm;

  @NonNull
  public final TextView timeRangeUntil;

  private ActivityVideoRecordSettingBinding(@NonNull LinearLayout rootView, @NonNull TextView timeRangeUntil, @NonNull TextView timeRangeForm, @NonNull TextView configTime,
      @NonNull SettingItemTextView recordType,
      @NonNull FrameLayout timeHeadGroup,
      @NonNull RecyclerView timeList,
      @NonNull FrameLayout timeRangeGroup,
      @NonNull FrameLayout definitionGroup,
      @NonNull RecyclerView definitionList,
      @NonNull RangeSeekBar timeRangeProgress,
      @NonNull WheelView options) {
    this.rootView = rootView;
    this.timeRangeUntil = timeRangeUntil;
    this.timeRangeForm = timeRangeForm;
    this.configTime = configTime;
    this.recordType = recordType;
    this.timeHeadGroup = timeHeadGroup;
    this.timeList = timeList;
    this.timeRangeGroup = timeRangeGroup;
    this.definitionGroup = definitionGroup;
    this.definitionList = definitionList;
    this.timeRangeProgress = timeRangeProgress;
    this.options = options;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoRecordSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoRecordSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_record_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoRecordSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.timeRangeUntil;
      TextView timeRangeUntil = ViewBindings.findChildViewById(rootView, id);
      if (timeRangeUntil == null) {
        break missingId;
      }

      id = R.id.timeRangeForm;
      TextView timeRangeForm = ViewBindings.findChildViewById(rootView, id);
      if (timeRangeForm == null) {
        break missingId;
      }

      id = R.id.configTime;
      TextView configTime = ViewBindings.findChildViewById(rootView, id);
      if (configTime == null) {
        break missingId;
      }

      id = R.id.record_type;
      SettingItemTextView recordType = ViewBindings.findChildViewById(rootView, id);
      if (recordType == null) {
        break missingId;
      }

      id = R.id.time_head_group;
      FrameLayout timeHeadGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeHeadGroup == null) {
        break missingId;
      }

      id = R.id.time_list;
      RecyclerView timeList = ViewBindings.findChildViewById(rootView, id);
      if (timeList == null) {
        break missingId;
      }

      id = R.id.time_range_group;
      FrameLayout timeRangeGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeRangeGroup == null) {
        break missingId;
      }

      id = R.id.definition_group;
      FrameLayout definitionGroup = ViewBindings.findChildViewById(rootView, id);
      if (definitionGroup == null) {
        break missingId;
      }

      id = R.id.definition_list;
      RecyclerView definitionList = ViewBindings.findChildViewById(rootView, id);
      if (definitionList == null) {
        break missingId;
      }

      id = R.id.time_range_progress;
      RangeSeekBar timeRangeProgress = ViewBindings.findChildViewById(rootView, id);
      if (timeRangeProgress == null) {
        break missingId;
      }

      id = R.id.options;
      WheelView options = ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      return new ActivityVideoRecordSettingBinding((LinearLayout) rootView, timeRangeUntil, timeRangeForm, configTime, recordType, timeHeadGroup, timeList, timeRangeGroup, definitionGroup, definitionList, timeRangeProgress, options);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
