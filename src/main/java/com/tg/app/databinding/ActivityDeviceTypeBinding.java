/*
 * Binds a layout with a RelativeLayout root, two nested RelativeLayouts, a LinearLayout, two text
 * views and a nested toolbar binding. bind looks the children up by id in field order and
 * constructs the instance. It throws a NullPointerException naming the first missing child. rlBkg
 * is not looked up; it is the root itself.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

public final class ActivityDeviceTypeBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout namelayout1;

  @NonNull
  public final RelativeLayout relDeviceInfoId;

  /**
   * Alias of rootView; both fields refer to the one root object.
   */
  @NonNull
  public final RelativeLayout rlBkg;

  @NonNull
  public final RelativeLayout rlNewDevice;

  @NonNull
  public final TextView settingsSensitivityVal;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView tvTextview;

  public ActivityDeviceTypeBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout namelayout1, @NonNull RelativeLayout relDeviceInfoId,
      @NonNull RelativeLayout rlBkg, @NonNull RelativeLayout rlNewDevice,
      @NonNull TextView settingsSensitivityVal, @NonNull ToolbarBinding toolbar,
      @NonNull TextView tvTextview) {
    this.rootView = rootView;
    this.namelayout1 = namelayout1;
    this.relDeviceInfoId = relDeviceInfoId;
    this.rlBkg = rlBkg;
    this.rlNewDevice = rlNewDevice;
    this.settingsSensitivityVal = settingsSensitivityVal;
    this.toolbar = toolbar;
    this.tvTextview = tvTextview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater's return value the layout root rather than parent.
    View root = inflater.inflate(R.layout.activity_device_type, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceTypeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    missingId: {
      id = R.id.namelayout1;
      LinearLayout namelayout1 = ViewBindings.findChildViewById(rootView, id);
      if (namelayout1 == null) {
        break missingId;
      }

      id = R.id.rel_device_info_id;
      RelativeLayout relDeviceInfoId = ViewBindings.findChildViewById(rootView, id);
      if (relDeviceInfoId == null) {
        break missingId;
      }

      // Does no search: the root is cast directly. id still holds R.id.rel_device_info_id at this
      // point, and no missing-view failure can come from this field.
      RelativeLayout rlBkg = (RelativeLayout) rootView;

      id = R.id.rl_new_device;
      RelativeLayout rlNewDevice = ViewBindings.findChildViewById(rootView, id);
      if (rlNewDevice == null) {
        break missingId;
      }

      id = R.id.settings_sensitivity_val;
      TextView settingsSensitivityVal = ViewBindings.findChildViewById(rootView, id);
      if (settingsSensitivityVal == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Wrapped before tv_textview is looked up, so if tv_textview is missing this nested binding
      // is built and then dropped.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.tv_textview;
      TextView tvTextview = ViewBindings.findChildViewById(rootView, id);
      if (tvTextview == null) {
        break missingId;
      }

      // The root is cast twice, once for rlBkg and once here, giving the same reference for both
      // arguments.
      return new ActivityDeviceTypeBinding((RelativeLayout) rootView, namelayout1, relDeviceInfoId,
          rlBkg, rlNewDevice, settingsSensitivityVal, binding_toolbar, tvTextview);
    }
    // Example: with rl_new_device absent, the break after its lookup leaves id at
    // R.id.rl_new_device, so that resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
