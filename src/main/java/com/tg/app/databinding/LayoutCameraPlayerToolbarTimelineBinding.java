/*
 * Wraps the layout_camera_player_toolbar_timeline layout, whose LinearLayout root is itself
 * llCameraPlayerTimeline and holds an ImageView and a TextView. inflate creates and optionally
 * attaches the root, and bind looks up the two children, throwing with the resource name of the
 * first one missing.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutCameraPlayerToolbarTimelineBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout llCameraPlayerTimeline;

  @NonNull
  public final ImageView llCameraPlayerTimelineIv;

  @NonNull
  public final TextView tvCameraPlayerTimeline;

  /**
   * rootView and llCameraPlayerTimeline are the same LinearLayout when built through bind.
   */
  public LayoutCameraPlayerToolbarTimelineBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llCameraPlayerTimeline, @NonNull ImageView llCameraPlayerTimelineIv,
      @NonNull TextView tvCameraPlayerTimeline) {
    this.rootView = rootView;
    this.llCameraPlayerTimeline = llCameraPlayerTimeline;
    this.llCameraPlayerTimelineIv = llCameraPlayerTimelineIv;
    this.tvCameraPlayerTimeline = tvCameraPlayerTimeline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraPlayerToolbarTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraPlayerToolbarTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached; parent only lends LayoutParams and must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_camera_player_toolbar_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraPlayerToolbarTimelineBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      // The root is reused with no lookup, so id is first set by the following lookup and every
      // break below happens after it is assigned; a root that is not a LinearLayout fails here
      // with ClassCastException.
      LinearLayout llCameraPlayerTimeline = (LinearLayout) rootView;

      id = R.id.ll_camera_player_timeline_iv;
      ImageView llCameraPlayerTimelineIv = ViewBindings.findChildViewById(rootView, id);
      if (llCameraPlayerTimelineIv == null) {
        break missingId;
      }

      id = R.id.tv_camera_player_timeline;
      TextView tvCameraPlayerTimeline = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraPlayerTimeline == null) {
        break missingId;
      }

      return new LayoutCameraPlayerToolbarTimelineBinding((LinearLayout) rootView,
          llCameraPlayerTimeline, llCameraPlayerTimelineIv, tvCameraPlayerTimeline);
    }
    // e.g. if the image exists but the text view does not, id holds R.id.tv_camera_player_timeline
    // and that entry's name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
