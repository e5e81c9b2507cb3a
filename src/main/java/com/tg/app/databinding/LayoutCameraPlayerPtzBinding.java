/*
 * Holds typed references into the layout_camera_player_ptz layout: its ConstraintLayout root and
 * five ImageViews, the plain direction image plus down, left, right and up. The inflate methods
 * build the tree from that resource, optionally attach it, and pass the root to bind. bind builds
 * the binding only once all five children are found, and otherwise throws with the resource name
 * of the first missing id.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutCameraPlayerPtzBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView cameraPlayerPtzDirection;

  @NonNull
  public final ImageView cameraPlayerPtzDirectionDown;

  @NonNull
  public final ImageView cameraPlayerPtzDirectionLeft;

  @NonNull
  public final ImageView cameraPlayerPtzDirectionRight;

  @NonNull
  public final ImageView cameraPlayerPtzDirectionUp;

  public LayoutCameraPlayerPtzBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cameraPlayerPtzDirection, @NonNull ImageView cameraPlayerPtzDirectionDown,
      @NonNull ImageView cameraPlayerPtzDirectionLeft,
      @NonNull ImageView cameraPlayerPtzDirectionRight,
      @NonNull ImageView cameraPlayerPtzDirectionUp) {
    this.rootView = rootView;
    this.cameraPlayerPtzDirection = cameraPlayerPtzDirection;
    this.cameraPlayerPtzDirectionDown = cameraPlayerPtzDirectionDown;
    this.cameraPlayerPtzDirectionLeft = cameraPlayerPtzDirectionLeft;
    this.cameraPlayerPtzDirectionRight = cameraPlayerPtzDirectionRight;
    this.cameraPlayerPtzDirectionUp = cameraPlayerPtzDirectionUp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraPlayerPtzBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from one and stays detached, so the caller
    // must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraPlayerPtzBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout root itself; parent, when
    // given, still supplies LayoutParams for the root's layout attributes.
    View root = inflater.inflate(R.layout.layout_camera_player_ptz, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraPlayerPtzBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // A break from this labelled block skips the return and lands on the throw below, with id
    // still holding the lookup that failed.
    missingId: {
      id = R.id.camera_player_ptz_direction;
      ImageView cameraPlayerPtzDirection = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerPtzDirection == null) {
        break missingId;
      }

      id = R.id.camera_player_ptz_direction_down;
      ImageView cameraPlayerPtzDirectionDown = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerPtzDirectionDown == null) {
        break missingId;
      }

      id = R.id.camera_player_ptz_direction_left;
      ImageView cameraPlayerPtzDirectionLeft = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerPtzDirectionLeft == null) {
        break missingId;
      }

      id = R.id.camera_player_ptz_direction_right;
      ImageView cameraPlayerPtzDirectionRight = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerPtzDirectionRight == null) {
        break missingId;
      }

      id = R.id.camera_player_ptz_direction_up;
      ImageView cameraPlayerPtzDirectionUp = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerPtzDirectionUp == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if rootView
      // is not a ConstraintLayout.
      return new LayoutCameraPlayerPtzBinding((ConstraintLayout) rootView, cameraPlayerPtzDirection,
          cameraPlayerPtzDirectionDown, cameraPlayerPtzDirectionLeft, cameraPlayerPtzDirectionRight,
          cameraPlayerPtzDirectionUp);
    }
    // Turns the numeric id into its package:type/entry name; e.g. if the first four images exist
    // but the up image does not, id holds R.id.camera_player_ptz_direction_up and that entry's
    // name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
