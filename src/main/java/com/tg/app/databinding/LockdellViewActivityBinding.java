/*
 * Wraps an already-inflated layout and holds typed references to its views, so callers avoid
 * repeated lookups. Either inflate overload builds the view tree from
 * R.layout.lockdell_view_activity and hands it to bind. bind looks up twelve views by id, in a
 * fixed order, and stops at the first one it cannot find. The root must be a RelativeLayout,
 * because bind casts it and returns it from getRoot. Each field is final and set once in the
 * constructor, so one instance always points at the same view tree.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dotview.DotTextView;
import com.tg.app.R;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.ACCameraShowErrorView;

/**
 * Each instance stays tied to one inflated tree; inflate or bind again to get references into a
 * fresh tree.
 */
public final class LockdellViewActivityBinding implements ViewBinding {
  /**
   * The whole inflated layout; relCameraViewLayout is a separate RelativeLayout found by id inside
   * it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnCameraViewBackToolbar;

  @NonNull
  public final ImageButton btnCameraViewSettings;

  @NonNull
  public final FrameLayout cameraViewContainer;

  @NonNull
  public final ACCameraPlayerView cameraViewPlayer;

  @NonNull
  public final DotTextView dotView;

  @NonNull
  public final ImageButton ivCustomerToolbar;

  @NonNull
  public final LinearLayout llCameraPermission;

  @NonNull
  public final ACCameraShowErrorView llPlaybackViewCloudServiceNone;

  @NonNull
  public final Button rbVideoMini;

  @NonNull
  public final RelativeLayout relCameraViewLayout;

  @NonNull
  public final RelativeLayout rlCameraViewToolbar;

  @NonNull
  public final TextView tvCameraViewDeviceName;

  /**
   * Stores the given references without checking them; bind is the path that checks every view
   * exists before calling this.
   */
  public LockdellViewActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnCameraViewBackToolbar, @NonNull ImageButton btnCameraViewSettings,
      @NonNull FrameLayout cameraViewContainer, @NonNull ACCameraPlayerView cameraViewPlayer,
      @NonNull DotTextView dotView, @NonNull ImageButton ivCustomerToolbar,
      @NonNull LinearLayout llCameraPermission,
      @NonNull ACCameraShowErrorView llPlaybackViewCloudServiceNone, @NonNull Button rbVideoMini,
      @NonNull RelativeLayout relCameraViewLayout, @NonNull RelativeLayout rlCameraViewToolbar,
      @NonNull TextView tvCameraViewDeviceName) {
    this.rootView = rootView;
    this.btnCameraViewBackToolbar = btnCameraViewBackToolbar;
    this.btnCameraViewSettings = btnCameraViewSettings;
    this.cameraViewContainer = cameraViewContainer;
    this.cameraViewPlayer = cameraViewPlayer;
    this.dotView = dotView;
    this.ivCustomerToolbar = ivCustomerToolbar;
    this.llCameraPermission = llCameraPermission;
    this.llPlaybackViewCloudServiceNone = llPlaybackViewCloudServiceNone;
    this.rbVideoMini = rbVideoMini;
    this.relCameraViewLayout = relCameraViewLayout;
    this.rlCameraViewToolbar = rlCameraViewToolbar;
    this.tvCameraViewDeviceName = tvCameraViewDeviceName;
  }

  /**
   * Returns the same RelativeLayout every time, so a caller can pass it to setContentView or add
   * it to another container.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LockdellViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container and is attached
    // to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockdellViewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's LayoutParams from parent
    // without adding it, and the next step decides whether to add it.
    View root = inflater.inflate(R.layout.lockdell_view_activity, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the new tree, so a layout that lacks any expected id fails here with the id
    // named.
    return bind(root);
  }

  @NonNull
  public static LockdellViewActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    // The labeled block is a single exit for every failed lookup: a break skips the constructor
    // call and goes on to build the error. For example, if dot_view and rb_video_mini are both
    // absent, the break after dot_view happens first, so the message names dot_view.
    missingId: {
      id = R.id.btn_camera_view_back_toolbar;
      ImageButton btnCameraViewBackToolbar = ViewBindings.findChildViewById(rootView, id);
      if (btnCameraViewBackToolbar == null) {
        break missingId;
      }

      id = R.id.btn_camera_view_settings;
      ImageButton btnCameraViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnCameraViewSettings == null) {
        break missingId;
      }

      id = R.id.camera_view_container;
      FrameLayout cameraViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewContainer == null) {
        break missingId;
      }

      id = R.id.camera_view_player;
      ACCameraPlayerView cameraViewPlayer = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewPlayer == null) {
        break missingId;
      }

      id = R.id.dot_view;
      DotTextView dotView = ViewBindings.findChildViewById(rootView, id);
      if (dotView == null) {
        break missingId;
      }

      id = R.id.iv_customer_toolbar;
      ImageButton ivCustomerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomerToolbar == null) {
        break missingId;
      }

      id = R.id.ll_camera_permission;
      LinearLayout llCameraPermission = ViewBindings.findChildViewById(rootView, id);
      if (llCameraPermission == null) {
        break missingId;
      }

      id = R.id.ll_playback_view_cloud_service_none;
      ACCameraShowErrorView llPlaybackViewCloudServiceNone = ViewBindings.findChildViewById(rootView, id);
      if (llPlaybackViewCloudServiceNone == null) {
        break missingId;
      }

      id = R.id.rb_video_mini;
      Button rbVideoMini = ViewBindings.findChildViewById(rootView, id);
      if (rbVideoMini == null) {
        break missingId;
      }

      id = R.id.rel_camera_view_layout;
      RelativeLayout relCameraViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (relCameraViewLayout == null) {
        break missingId;
      }

      id = R.id.rl_camera_view_toolbar;
      RelativeLayout rlCameraViewToolbar = ViewBindings.findChildViewById(rootView, id);
      if (rlCameraViewToolbar == null) {
        break missingId;
      }

      id = R.id.tv_camera_view_device_name;
      TextView tvCameraViewDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraViewDeviceName == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast throws ClassCastException if the
      // root passed to bind is not a RelativeLayout.
      return new LockdellViewActivityBinding((RelativeLayout) rootView, btnCameraViewBackToolbar,
          btnCameraViewSettings, cameraViewContainer, cameraViewPlayer, dotView, ivCustomerToolbar,
          llCameraPermission, llPlaybackViewCloudServiceNone, rbVideoMini, relCameraViewLayout,
          rlCameraViewToolbar, tvCameraViewDeviceName);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null, and
    // getResourceName turns it into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
