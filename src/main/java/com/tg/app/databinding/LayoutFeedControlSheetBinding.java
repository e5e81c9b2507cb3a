/*
 * Binds the feed control sheet layout, exposing a PtzControlView, a FeedControlView, a close image
 * and the sheet root as typed fields. The inflate overloads inflate the layout and hand its root
 * to bind. Bind checks the three required children in order and returns a filled binding, or
 * throws naming the first missing id. rootView and feedControlSheetRoot are always the same
 * ConstraintLayout object.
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

import com.zaldefen.view.FeedControlView;
import com.zaldefen.view.PtzControlView;
import com.tg.app.R;

public final class LayoutFeedControlSheetBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final PtzControlView bottomSheetPtzControl;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ConstraintLayout feedControlSheetRoot;

  @NonNull
  public final FeedControlView feedPtzControl;

  public LayoutFeedControlSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull PtzControlView bottomSheetPtzControl, @NonNull ImageView close,
      @NonNull ConstraintLayout feedControlSheetRoot, @NonNull FeedControlView feedPtzControl) {
    this.rootView = rootView;
    this.bottomSheetPtzControl = bottomSheetPtzControl;
    this.close = close;
    this.feedControlSheetRoot = feedControlSheetRoot;
    this.feedPtzControl = feedPtzControl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFeedControlSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeedControlSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root. A true attachToParent with a
    // null parent fails in addView with a NullPointerException.
    View root = inflater.inflate(R.layout.layout_feed_control_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeedControlSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the absent view. Lookups run as
    // bottom_sheet_ptz_control, close, then feed_ptz_control, and that order decides which id is
    // reported when several are missing.
    missingId: {
      id = R.id.bottom_sheet_ptz_control;
      PtzControlView bottomSheetPtzControl = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPtzControl == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // The sheet root is the layout's root view itself, so it is taken by casting instead of
      // being searched for among the children. A root that is not a ConstraintLayout throws
      // ClassCastException here, before feed_ptz_control is checked.
      ConstraintLayout feedControlSheetRoot = (ConstraintLayout) rootView;

      id = R.id.feed_ptz_control;
      FeedControlView feedPtzControl = ViewBindings.findChildViewById(rootView, id);
      if (feedPtzControl == null) {
        break missingId;
      }

      return new LayoutFeedControlSheetBinding((ConstraintLayout) rootView, bottomSheetPtzControl,
          close, feedControlSheetRoot, feedPtzControl);
    }
    // Reached only through a break, so id is the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
