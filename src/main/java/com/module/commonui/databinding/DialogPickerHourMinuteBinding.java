package com.module.commonui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.module.commonui.R;
import com.module.commonui.widget.timePicker.WheelPickerView;

public final class DialogPickerHourMinuteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dialogTvCancel;

  @NonNull
  public final View dialogTvSubmit;

  @NonNull
  public final WheelPickerView wheelHour;

  @NonNull
  public final WheelPickerView wheelMinute;

  @NonNull
  public final TextView dialogTvTitle;

  private DialogPickerHourMinuteBinding(@NonNull LinearLayout rootView,
      @NonNull View dialogTvCancel,
      @NonNull View dialogTvSubmit,
      @NonNull WheelPickerView wheelHour,
      @NonNull WheelPickerView wheelMinute,
      @NonNull TextView dialogTvTitle) {
    this.rootView = rootView;
    this.dialogTvCancel = dialogTvCancel;
    this.dialogTvSubmit = dialogTvSubmit;
    this.wheelHour = wheelHour;
    this.wheelMinute = wheelMinute;
    this.dialogTvTitle = dialogTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPickerHourMinuteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPickerHourMinuteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_picker_hour_minute, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPickerHourMinuteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_tv_cancel;
      View dialogTvCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvCancel == null) {
        break missingId;
      }

      id = R.id.dialog_tv_submit;
      View dialogTvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvSubmit == null) {
        break missingId;
      }

      id = R.id.wheel_hour;
      WheelPickerView wheelHour = ViewBindings.findChildViewById(rootView, id);
      if (wheelHour == null) {
        break missingId;
      }

      id = R.id.wheel_minute;
      WheelPickerView wheelMinute = ViewBindings.findChildViewById(rootView, id);
      if (wheelMinute == null) {
        break missingId;
      }

      id = R.id.dialog_tv_title;
      TextView dialogTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvTitle == null) {
        break missingId;
      }

      return new DialogPickerHourMinuteBinding((LinearLayout) rootView, dialogTvCancel, dialogTvSubmit, wheelHour, wheelMinute, dialogTvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
