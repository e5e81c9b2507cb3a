/*
 * Wraps the views of one inflated layout in a single object whose final fields hold a ScrollView
 * root, a TextView toolbar, two buttons, eight switches and two text views. Both inflate overloads
 * end in bind, which looks up each child by id in a fixed order and passes the set to the
 * constructor. bind returns an instance only once every lookup has succeeded. A gap stops binding
 * at the first missing view and throws a NullPointerException naming that view's resource. The
 * references are final and never reassigned after construction.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class ActivityDevicePermissionDebugBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the view it receives to that type; getRoot returns this
   * same reference.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final TextView backToolbar;

  @NonNull
  public final Button btnClearPermission;

  @NonNull
  public final Button btnSavePermission;

  @NonNull
  public final Switch swAlarmPush;

  @NonNull
  public final Switch swDeviceSetting;

  @NonNull
  public final Switch swIsLegacy;

  @NonNull
  public final Switch swLivePreview;

  @NonNull
  public final Switch swMockEnabled;

  @NonNull
  public final Switch swPlayback;

  @NonNull
  public final Switch swPtzControl;

  @NonNull
  public final Switch swVideoTalk;

  @NonNull
  public final TextView tvDeviceInfo;

  @NonNull
  public final TextView tvPermissionSummary;

  /**
   * Only stores the references; no checks run here. Code that calls this directly rather than
   * through bind must supply the non-null views itself.
   */
  public ActivityDevicePermissionDebugBinding(@NonNull ScrollView rootView,
      @NonNull TextView backToolbar, @NonNull Button btnClearPermission,
      @NonNull Button btnSavePermission, @NonNull Switch swAlarmPush,
      @NonNull Switch swDeviceSetting, @NonNull Switch swIsLegacy, @NonNull Switch swLivePreview,
      @NonNull Switch swMockEnabled, @NonNull Switch swPlayback, @NonNull Switch swPtzControl,
      @NonNull Switch swVideoTalk, @NonNull TextView tvDeviceInfo,
      @NonNull TextView tvPermissionSummary) {
    this.rootView = rootView;
    this.backToolbar = backToolbar;
    this.btnClearPermission = btnClearPermission;
    this.btnSavePermission = btnSavePermission;
    this.swAlarmPush = swAlarmPush;
    this.swDeviceSetting = swDeviceSetting;
    this.swIsLegacy = swIsLegacy;
    this.swLivePreview = swLivePreview;
    this.swMockEnabled = swMockEnabled;
    this.swPlayback = swPlayback;
    this.swPtzControl = swPtzControl;
    this.swVideoTalk = swVideoTalk;
    this.tvDeviceInfo = tvDeviceInfo;
    this.tvPermissionSummary = tvPermissionSummary;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the returned root is detached until the caller
   * adds getRoot to a container.
   */
  @NonNull
  public static ActivityDevicePermissionDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevicePermissionDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always passed as false, even when a parent is given. LayoutInflater then
    // returns the new layout root rather than the parent, and that root is the view bind needs.
    // The parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_device_permission_debug, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The final cast requires the layout's root element to be a ScrollView; any other root type
   * throws ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public static ActivityDevicePermissionDebugBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    // The only way to leave this block without returning is a break, so the code after it always
    // runs with id set to the view that was not found.
    missingId: {
      id = R.id.back_toolbar;
      TextView backToolbar = ViewBindings.findChildViewById(rootView, id);
      if (backToolbar == null) {
        break missingId;
      }

      id = R.id.btn_clear_permission;
      Button btnClearPermission = ViewBindings.findChildViewById(rootView, id);
      if (btnClearPermission == null) {
        break missingId;
      }

      id = R.id.btn_save_permission;
      Button btnSavePermission = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePermission == null) {
        break missingId;
      }

      id = R.id.sw_alarm_push;
      Switch swAlarmPush = ViewBindings.findChildViewById(rootView, id);
      if (swAlarmPush == null) {
        break missingId;
      }

      id = R.id.sw_device_setting;
      Switch swDeviceSetting = ViewBindings.findChildViewById(rootView, id);
      if (swDeviceSetting == null) {
        break missingId;
      }

      id = R.id.sw_is_legacy;
      Switch swIsLegacy = ViewBindings.findChildViewById(rootView, id);
      if (swIsLegacy == null) {
        break missingId;
      }

      id = R.id.sw_live_preview;
      Switch swLivePreview = ViewBindings.findChildViewById(rootView, id);
      if (swLivePreview == null) {
        break missingId;
      }

      id = R.id.sw_mock_enabled;
      Switch swMockEnabled = ViewBindings.findChildViewById(rootView, id);
      if (swMockEnabled == null) {
        break missingId;
      }

      id = R.id.sw_playback;
      Switch swPlayback = ViewBindings.findChildViewById(rootView, id);
      if (swPlayback == null) {
        break missingId;
      }

      id = R.id.sw_ptz_control;
      Switch swPtzControl = ViewBindings.findChildViewById(rootView, id);
      if (swPtzControl == null) {
        break missingId;
      }

      id = R.id.sw_video_talk;
      Switch swVideoTalk = ViewBindings.findChildViewById(rootView, id);
      if (swVideoTalk == null) {
        break missingId;
      }

      id = R.id.tv_device_info;
      TextView tvDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceInfo == null) {
        break missingId;
      }

      id = R.id.tv_permission_summary;
      TextView tvPermissionSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionSummary == null) {
        break missingId;
      }

      return new ActivityDevicePermissionDebugBinding((ScrollView) rootView, backToolbar,
          btnClearPermission, btnSavePermission, swAlarmPush, swDeviceSetting, swIsLegacy,
          swLivePreview, swMockEnabled, swPlayback, swPtzControl, swVideoTalk, tvDeviceInfo,
          tvPermissionSummary);
    }
    // Example: if sw_alarm_push is absent, the break leaves id equal to R.id.sw_alarm_push.
    // getResourceName yields a name of the form package:id/sw_alarm_push, which ends the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
