package com.ixdevex.icam.feat.device_feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.core.widget.picker.wheelview.WheelView;
import com.ixdevex.icam.feat.device_feed.R;

public final class DialogOverseaTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button twelveHourButton;

  @NonNull
  public final Button twentyFourHourButton;

  @NonNull
  public final View cancel;

  @NonNull
  public final View confirm;

  @NonNull
  public final WheelView hourWheel;

  @NonNull
  public final WheelView periodWheel;

  @NonNull
  public final WheelView minuteWheel;

  private DialogOverseaTimePickerBinding(@NonNull LinearLayout rootView,
      @NonNull Button twelveHourButton,
      @NonNull Button twentyFourHourButton,
      @NonNull View cancel,
      @NonNull View confirm,
      @NonNull WheelView hourWheel,
      @NonNull WheelView periodWheel,
      @NonNull WheelView minuteWheel) {
    this.rootView = rootView;
    this.twelveHourButton = twelveHourButton;
    this.twentyFourHourButton = twentyFourHourButton;
    this.cancel = cancel;
    this.confirm = confirm;
    this.hourWheel = hourWheel;
    this.periodWheel = periodWheel;
    this.minuteWheel = minuteWheel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOverseaTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOverseaTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_oversea_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOverseaTimePickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.twelveHourButton;
      Button twelveHourButton = ViewBindings.findChildViewById(rootView, id);
      if (twelveHourButton == null) {
        break missingId;
      }

      id = R.id.twentyFourHourButton;
      Button twentyFourHourButton = ViewBindings.findChildViewById(rootView, id);
      if (twentyFourHourButton == null) {
        break missingId;
      }

      id = R.id.cancel;
      View cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      View confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.hourWheel;
      WheelView hourWheel = ViewBindings.findChildViewById(rootView, id);
      if (hourWheel == null) {
        break missingId;
      }

      id = R.id.periodWheel;
      WheelView periodWheel = ViewBindings.findChildViewById(rootView, id);
      if (periodWheel == null) {
        break missingId;
      }

      id = R.id.minuteWheel;
      WheelView minuteWheel = ViewBindings.findChildViewById(rootView, id);
      if (minuteWheel == null) {
        break missingId;
      }

      return new DialogOverseaTimePickerBinding((LinearLayout) rootView, twelveHourButton, twentyFourHourButton, cancel, confirm, hourWheel, periodWheel, minuteWheel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
