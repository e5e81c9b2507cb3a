/*
 * Wraps the layout_camera_player_single layout: a RelativeLayout root holding a ForeSightView, a
 * ZoomPanTextureView, a background View and a cover ImageView. inflate produces the root, and bind
 * looks the four children up in that order, throwing with the resource name of the first one
 * absent. The root is exposed twice, as rootView and as playerSingleBaseLayout, which are the same
 * object.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;
import com.tg.app.widget.ForeSightView;
import com.tg.app.widget.ZoomPanTextureView;

public final class LayoutCameraPlayerSingleBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ForeSightView cameraPlayerForeSightView;

  @NonNull
  public final ZoomPanTextureView cameraPlayerView;

  @NonNull
  public final View cameraPlayerViewBg;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final RelativeLayout playerSingleBaseLayout;

  /**
   * Takes the views as given; when built through bind, rootView and playerSingleBaseLayout are
   * always the same RelativeLayout.
   */
  public LayoutCameraPlayerSingleBinding(@NonNull RelativeLayout rootView,
      @NonNull ForeSightView cameraPlayerForeSightView,
      @NonNull ZoomPanTextureView cameraPlayerView, @NonNull View cameraPlayerViewBg,
      @NonNull ImageView cover, @NonNull RelativeLayout playerSingleBaseLayout) {
    this.rootView = rootView;
    this.cameraPlayerForeSightView = cameraPlayerForeSightView;
    this.cameraPlayerView = cameraPlayerView;
    this.cameraPlayerViewBg = cameraPlayerViewBg;
    this.cover = cover;
    this.playerSingleBaseLayout = playerSingleBaseLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraPlayerSingleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraPlayerSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root comes back, while a non-null parent still
    // supplies its LayoutParams; attaching happens below.
    View root = inflater.inflate(R.layout.layout_camera_player_single, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraPlayerSingleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.camera_player_fore_sight_view;
      ForeSightView cameraPlayerForeSightView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerForeSightView == null) {
        break missingId;
      }

      id = R.id.camera_player_view;
      ZoomPanTextureView cameraPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerView == null) {
        break missingId;
      }

      id = R.id.camera_player_view_bg;
      View cameraPlayerViewBg = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerViewBg == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      // The root itself serves as this layout, so no id is looked up; the only failure here is a
      // ClassCastException if the root is not a RelativeLayout.
      RelativeLayout playerSingleBaseLayout = (RelativeLayout) rootView;

      return new LayoutCameraPlayerSingleBinding((RelativeLayout) rootView, cameraPlayerForeSightView,
          cameraPlayerView, cameraPlayerViewBg, cover, playerSingleBaseLayout);
    }
    // e.g. if cover is absent, id still holds R.id.cover and its package:type/entry name is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
