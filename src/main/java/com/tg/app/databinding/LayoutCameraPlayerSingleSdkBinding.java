/*
 * Wraps the layout_camera_player_single_sdk layout: a RelativeLayout root holding a ForeSightView,
 * a RelativeLayout with id camera_player_view, a background View and a SplicedCoverImageView with
 * id cover. The inflate methods create and optionally attach the root, and bind resolves the four
 * children in that order, throwing with the resource name of the first missing one. rootView and
 * playerSingleBaseLayout refer to the same root object.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;
import com.tg.app.view.SplicedCoverImageView;
import com.tg.app.widget.ForeSightView;

public final class LayoutCameraPlayerSingleSdkBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ForeSightView cameraPlayerForeSightView;

  @NonNull
  public final RelativeLayout cameraPlayerView;

  @NonNull
  public final View cameraPlayerViewBg;

  @NonNull
  public final SplicedCoverImageView cover;

  @NonNull
  public final RelativeLayout playerSingleBaseLayout;

  public LayoutCameraPlayerSingleSdkBinding(@NonNull RelativeLayout rootView,
      @NonNull ForeSightView cameraPlayerForeSightView, @NonNull RelativeLayout cameraPlayerView,
      @NonNull View cameraPlayerViewBg, @NonNull SplicedCoverImageView cover,
      @NonNull RelativeLayout playerSingleBaseLayout) {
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
  public static LayoutCameraPlayerSingleSdkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraPlayerSingleSdkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and returned as is; parent only lends LayoutParams, and must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_camera_player_single_sdk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraPlayerSingleSdkBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // Breaking out of this block skips the return and reaches the throw with id set to the lookup
    // that failed.
    missingId: {
      id = R.id.camera_player_fore_sight_view;
      ForeSightView cameraPlayerForeSightView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerForeSightView == null) {
        break missingId;
      }

      id = R.id.camera_player_view;
      // The result is cast to the variable's type, so a view with this id that is not a
      // RelativeLayout throws ClassCastException instead of reaching the missing-id report.
      RelativeLayout cameraPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerView == null) {
        break missingId;
      }

      id = R.id.camera_player_view_bg;
      View cameraPlayerViewBg = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerViewBg == null) {
        break missingId;
      }

      id = R.id.cover;
      SplicedCoverImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      // The root is reused as playerSingleBaseLayout, so this step cannot break out of the block.
      RelativeLayout playerSingleBaseLayout = (RelativeLayout) rootView;

      return new LayoutCameraPlayerSingleSdkBinding((RelativeLayout) rootView,
          cameraPlayerForeSightView, cameraPlayerView, cameraPlayerViewBg, cover,
          playerSingleBaseLayout);
    }
    // getResourceName yields a package:type/entry name, so a missing cover reports its cover entry
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
