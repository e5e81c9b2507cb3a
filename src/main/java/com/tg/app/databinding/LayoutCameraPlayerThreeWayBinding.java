/*
 * Wraps the layout_camera_player_three_way layout: a RelativeLayout root containing first, second
 * and third RelativeLayouts, a mark ImageView for each of the three, a ForeSightView and a
 * PlayerModeScrollView. inflate creates the root, and bind resolves the eight child ids in a fixed
 * sequence, stopping at the first absent one and throwing with its resource name. The root itself
 * is stored both as rootView and as playerSingleBaseLayout.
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
import com.tg.app.widget.PlayerModeScrollView;

public final class LayoutCameraPlayerThreeWayBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView ivFirstLayoutMark;

  @NonNull
  public final ImageView ivSecondLayoutMark;

  @NonNull
  public final ImageView ivThirdLayoutMark;

  @NonNull
  public final RelativeLayout playerFirstLayout;

  @NonNull
  public final RelativeLayout playerSecondLayout;

  @NonNull
  public final ForeSightView playerSightSubView;

  @NonNull
  public final RelativeLayout playerSingleBaseLayout;

  @NonNull
  public final RelativeLayout playerThirdLayout;

  @NonNull
  public final PlayerModeScrollView threeLayoutScrollView;

  /**
   * Ten views are stored unchecked; only bind ensures that all are present and that rootView and
   * playerSingleBaseLayout match.
   */
  public LayoutCameraPlayerThreeWayBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivFirstLayoutMark, @NonNull ImageView ivSecondLayoutMark,
      @NonNull ImageView ivThirdLayoutMark, @NonNull RelativeLayout playerFirstLayout,
      @NonNull RelativeLayout playerSecondLayout, @NonNull ForeSightView playerSightSubView,
      @NonNull RelativeLayout playerSingleBaseLayout, @NonNull RelativeLayout playerThirdLayout,
      @NonNull PlayerModeScrollView threeLayoutScrollView) {
    this.rootView = rootView;
    this.ivFirstLayoutMark = ivFirstLayoutMark;
    this.ivSecondLayoutMark = ivSecondLayoutMark;
    this.ivThirdLayoutMark = ivThirdLayoutMark;
    this.playerFirstLayout = playerFirstLayout;
    this.playerSecondLayout = playerSecondLayout;
    this.playerSightSubView = playerSightSubView;
    this.playerSingleBaseLayout = playerSingleBaseLayout;
    this.playerThirdLayout = playerThirdLayout;
    this.threeLayoutScrollView = threeLayoutScrollView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraPlayerThreeWayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraPlayerThreeWayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root; a non-null parent still
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.layout_camera_player_three_way, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraPlayerThreeWayBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // A break leaves this block for the throw below, with id naming the lookup that just failed;
    // the ids after it are never tried.
    missingId: {
      id = R.id.iv_first_layout_mark;
      ImageView ivFirstLayoutMark = ViewBindings.findChildViewById(rootView, id);
      if (ivFirstLayoutMark == null) {
        break missingId;
      }

      id = R.id.iv_second_layout_mark;
      ImageView ivSecondLayoutMark = ViewBindings.findChildViewById(rootView, id);
      if (ivSecondLayoutMark == null) {
        break missingId;
      }

      id = R.id.iv_third_layout_mark;
      ImageView ivThirdLayoutMark = ViewBindings.findChildViewById(rootView, id);
      if (ivThirdLayoutMark == null) {
        break missingId;
      }

      id = R.id.player_first_layout;
      RelativeLayout playerFirstLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerFirstLayout == null) {
        break missingId;
      }

      id = R.id.player_second_layout;
      RelativeLayout playerSecondLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerSecondLayout == null) {
        break missingId;
      }

      id = R.id.player_sight_sub_view;
      ForeSightView playerSightSubView = ViewBindings.findChildViewById(rootView, id);
      if (playerSightSubView == null) {
        break missingId;
      }

      // The root is reused as playerSingleBaseLayout without touching id, so a later failure still
      // reports its own id, and this step can only fail by ClassCastException.
      RelativeLayout playerSingleBaseLayout = (RelativeLayout) rootView;

      id = R.id.player_third_layout;
      RelativeLayout playerThirdLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerThirdLayout == null) {
        break missingId;
      }

      id = R.id.threeLayoutScrollView;
      // The lookup casts to PlayerModeScrollView, so a view of another type under this id throws
      // ClassCastException rather than a missing-view error.
      PlayerModeScrollView threeLayoutScrollView = ViewBindings.findChildViewById(rootView, id);
      if (threeLayoutScrollView == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed.
      return new LayoutCameraPlayerThreeWayBinding((RelativeLayout) rootView, ivFirstLayoutMark,
          ivSecondLayoutMark, ivThirdLayoutMark, playerFirstLayout, playerSecondLayout,
          playerSightSubView, playerSingleBaseLayout, playerThirdLayout, threeLayoutScrollView);
    }
    // e.g. if the marks and the first two layouts exist but player_sight_sub_view does not, id
    // holds R.id.player_sight_sub_view and its package:type/entry name ends the message;
    // player_third_layout and threeLayoutScrollView are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
