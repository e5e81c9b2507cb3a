package com.ixdevex.icam.core.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.core.widget.R;
import com.ixdevex.icam.core.widget.picker.wheelview.WheelView;

public final class LayoutTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WheelView dialogWeekTimeHour;

  @NonNull
  public final WheelView dialogWeekTimeMinute;

  @NonNull
  public final View dialogWeekTimeCancel;

  @NonNull
  public final View dialogWeekTimeSubmit;

  private LayoutTimePickerBinding(@NonNull LinearLayout rootView,
      @NonNull WheelView dialogWeekTimeHour,
      @NonNull WheelView dialogWeekTimeMinute,
      @NonNull View dialogWeekTimeCancel,
      @NonNull View dialogWeekTimeSubmit) {
    this.rootView = rootView;
    this.dialogWeekTimeHour = dialogWeekTimeHour;
    this.dialogWeekTimeMinute = dialogWeekTimeMinute;
    this.dialogWeekTimeCancel = dialogWeekTimeCancel;
    this.dialogWeekTimeSubmit = dialogWeekTimeSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTimePickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_week_time_hour;
      WheelView dialogWeekTimeHour = ViewBindings.findChildViewById(rootView, id);
      if (dialogWeekTimeHour == null) {
        break missingId;
      }

      id = R.id.dialog_week_time_minute;
      WheelView dialogWeekTimeMinute = ViewBindings.findChildViewById(rootView, id);
      if (dialogWeekTimeMinute == null) {
        break missingId;
      }

      id = R.id.dialog_week_time_cancel;
      View dialogWeekTimeCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogWeekTimeCancel == null) {
        break missingId;
      }

      id = R.id.dialog_week_time_submit;
      View dialogWeekTimeSubmit = ViewBindings.findChildViewById(rootView, id);
      if (dialogWeekTimeSubmit == null) {
        break missingId;
      }

      return new LayoutTimePickerBinding((LinearLayout) rootView, dialogWeekTimeHour, dialogWeekTimeMinute, dialogWeekTimeCancel, dialogWeekTimeSubmit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
