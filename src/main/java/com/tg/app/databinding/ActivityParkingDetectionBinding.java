/*
 * Binds the activity_parking_detection layout's views to typed fields, including three
 * SettingItemView rows and one SettingItemSwitchView. inflate builds the layout, can attach it to
 * a parent, then defers to bind. bind looks up eight required children in order and either builds
 * the binding or throws a NullPointerException naming the first id it could not find.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemView;
import com.tg.app.R;

/**
 * All fields are final and assigned once in the constructor; instances from bind hold only
 * non-null views.
 */
public final class ActivityParkingDetectionBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton backToolbar;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final LinearLayout llSensitivity;

  @NonNull
  public final SettingItemView motionDetectionHigh;

  @NonNull
  public final SettingItemView motionDetectionLow;

  @NonNull
  public final SettingItemView motionDetectionMiddle;

  @NonNull
  public final SettingItemSwitchView timeLapse;

  @NonNull
  public final RelativeLayout toolbar;

  /**
   * Performs no checks of its own; bind is the path that guarantees each argument was found.
   */
  public ActivityParkingDetectionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backToolbar, @NonNull TextView deviceName,
      @NonNull LinearLayout llSensitivity, @NonNull SettingItemView motionDetectionHigh,
      @NonNull SettingItemView motionDetectionLow, @NonNull SettingItemView motionDetectionMiddle,
      @NonNull SettingItemSwitchView timeLapse, @NonNull RelativeLayout toolbar) {
    this.rootView = rootView;
    this.backToolbar = backToolbar;
    this.deviceName = deviceName;
    this.llSensitivity = llSensitivity;
    this.motionDetectionHigh = motionDetectionHigh;
    this.motionDetectionLow = motionDetectionLow;
    this.motionDetectionMiddle = motionDetectionMiddle;
    this.timeLapse = timeLapse;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityParkingDetectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityParkingDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root, not the parent; a
    // non-null parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_parking_detection, parent, false);
    // Requires a non-null parent when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order of the checks below, so when several views are missing only the
   * first, starting with back_toolbar, is reported.
   */
  @NonNull
  public static ActivityParkingDetectionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.back_toolbar;
      ImageButton backToolbar = ViewBindings.findChildViewById(rootView, id);
      if (backToolbar == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.ll_sensitivity;
      LinearLayout llSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (llSensitivity == null) {
        break missingId;
      }

      id = R.id.motion_detection_high;
      // The three motion_detection views are found as SettingItemView; findChildViewById's result
      // is cast to that type, so a different class under the same id throws ClassCastException
      // rather than yielding null.
      SettingItemView motionDetectionHigh = ViewBindings.findChildViewById(rootView, id);
      if (motionDetectionHigh == null) {
        break missingId;
      }

      id = R.id.motion_detection_low;
      SettingItemView motionDetectionLow = ViewBindings.findChildViewById(rootView, id);
      if (motionDetectionLow == null) {
        break missingId;
      }

      id = R.id.motion_detection_middle;
      SettingItemView motionDetectionMiddle = ViewBindings.findChildViewById(rootView, id);
      if (motionDetectionMiddle == null) {
        break missingId;
      }

      id = R.id.time_lapse;
      SettingItemSwitchView timeLapse = ViewBindings.findChildViewById(rootView, id);
      if (timeLapse == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeed; the root must itself be a RelativeLayout or
      // this cast throws ClassCastException.
      return new ActivityParkingDetectionBinding((RelativeLayout) rootView, backToolbar, deviceName,
          llSensitivity, motionDetectionHigh, motionDetectionLow, motionDetectionMiddle, timeLapse,
          toolbar);
    }
    // Example: if back_toolbar is found but device_name is not, id equals R.id.device_name here
    // and the message ends with a name of the form package:id/device_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
