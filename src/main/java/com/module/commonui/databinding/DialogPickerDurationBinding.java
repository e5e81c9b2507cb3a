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

public final class DialogPickerDurationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dialogTvCancel;

  @NonNull
  public final View dialogTvSubmit;

  @NonNull
  public final WheelPickerView wheelDuration;

  @NonNull
  public final TextView dialogTvTitle;

  @NonNull
  public final TextView tvStartTime;

  private DialogPickerDurationBinding(@NonNull LinearLayout rootView,
      @NonNull View dialogTvCancel,
      @NonNull View dialogTvSubmit,
      @NonNull WheelPickerView wheelDuration,
      @NonNull TextView dialogTvTitle,
      @NonNull TextView tvStartTime) {
    this.rootView = rootView;
    this.dialogTvCancel = dialogTvCancel;
    this.dialogTvSubmit = dialogTvSubmit;
    this.wheelDuration = wheelDuration;
    this.dialogTvTitle = dialogTvTitle;
    this.tvStartTime = tvStartTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPickerDurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPickerDurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_picker_duration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPickerDurationBinding bind(@NonNull View rootView) {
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

      id = R.id.wheel_duration;
      WheelPickerView wheelDuration = ViewBindings.findChildViewById(rootView, id);
      if (wheelDuration == null) {
        break missingId;
      }

      id = R.id.dialog_tv_title;
      TextView dialogTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvTitle == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      return new DialogPickerDurationBinding((LinearLayout) rootView, dialogTvCancel, dialogTvSubmit, wheelDuration, dialogTvTitle, tvStartTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
