/*
 * Gives typed access to the views of the playback_event_view_4g layout: a RelativeLayout root
 * holding an image and three text views. inflate creates the hierarchy and passes it to bind,
 * which looks up each child by ID and throws NullPointerException naming the first one it cannot
 * find.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.joooonho.SelectableRoundedImageView;
import com.tg.app.R;

public final class PlaybackEventView4gBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final SelectableRoundedImageView ivPlaybackEventView;

  /**
   * Refers to the same object as rootView: bind assigns the root itself here instead of searching
   * for it, so this view can never be reported missing.
   */
  @NonNull
  public final RelativeLayout relPlaybackEventView;

  @NonNull
  public final TextView tvPlaybackEventViewName;

  @NonNull
  public final TextView tvPlaybackEventViewTime;

  @NonNull
  public final TextView tvPlaybackEventViewTimeTotal;

  public PlaybackEventView4gBinding(@NonNull RelativeLayout rootView,
      @NonNull SelectableRoundedImageView ivPlaybackEventView,
      @NonNull RelativeLayout relPlaybackEventView, @NonNull TextView tvPlaybackEventViewName,
      @NonNull TextView tvPlaybackEventViewTime, @NonNull TextView tvPlaybackEventViewTimeTotal) {
    this.rootView = rootView;
    this.ivPlaybackEventView = ivPlaybackEventView;
    this.relPlaybackEventView = relPlaybackEventView;
    this.tvPlaybackEventViewName = tvPlaybackEventViewName;
    this.tvPlaybackEventViewTime = tvPlaybackEventViewTime;
    this.tvPlaybackEventViewTimeTotal = tvPlaybackEventViewTimeTotal;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaybackEventView4gBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Adds the view to parent by hand after inflating, so the inflated root is what gets bound and
   * returned; a true attachToParent needs a non-null parent.
   */
  @NonNull
  public static PlaybackEventView4gBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.playback_event_view_4g, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaybackEventView4gBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.iv_playback_event_view;
      SelectableRoundedImageView ivPlaybackEventView = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaybackEventView == null) {
        break missingId;
      }

      // The root is taken directly rather than looked up. The cast runs after the image lookup, so
      // a missing image is reported before a root of the wrong type raises ClassCastException.
      RelativeLayout relPlaybackEventView = (RelativeLayout) rootView;

      id = R.id.tv_playback_event_view_name;
      TextView tvPlaybackEventViewName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaybackEventViewName == null) {
        break missingId;
      }

      id = R.id.tv_playback_event_view_time;
      TextView tvPlaybackEventViewTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaybackEventViewTime == null) {
        break missingId;
      }

      id = R.id.tv_playback_event_view_time_total;
      TextView tvPlaybackEventViewTimeTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaybackEventViewTimeTotal == null) {
        break missingId;
      }

      return new PlaybackEventView4gBinding((RelativeLayout) rootView, ivPlaybackEventView,
          relPlaybackEventView, tvPlaybackEventViewName, tvPlaybackEventViewTime,
          tvPlaybackEventViewTimeTotal);
    }
    // id keeps the last ID assigned before the break; for example, a missing
    // tv_playback_event_view_time leaves id at R.id.tv_playback_event_view_time, and that name
    // goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
