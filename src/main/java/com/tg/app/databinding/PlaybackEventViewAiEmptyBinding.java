/*
 * Gives typed access to the views of the playback_event_view_ai_empty layout: a RelativeLayout
 * root holding an image and one name text view. inflate creates the hierarchy and passes it to
 * bind, which looks up the two children by ID and throws NullPointerException naming the first one
 * that is absent.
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

public final class PlaybackEventViewAiEmptyBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final SelectableRoundedImageView ivPlaybackEventView;

  /**
   * The same object as rootView: bind assigns the root directly instead of finding it, so this
   * view cannot be the missing one.
   */
  @NonNull
  public final RelativeLayout relPlaybackEventView;

  @NonNull
  public final TextView tvPlaybackEventViewName;

  public PlaybackEventViewAiEmptyBinding(@NonNull RelativeLayout rootView,
      @NonNull SelectableRoundedImageView ivPlaybackEventView,
      @NonNull RelativeLayout relPlaybackEventView, @NonNull TextView tvPlaybackEventViewName) {
    this.rootView = rootView;
    this.ivPlaybackEventView = ivPlaybackEventView;
    this.relPlaybackEventView = relPlaybackEventView;
    this.tvPlaybackEventViewName = tvPlaybackEventViewName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaybackEventViewAiEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaches with addView after inflating, so the returned binding always wraps the inflated root;
   * passing true for attachToParent requires a non-null parent.
   */
  @NonNull
  public static PlaybackEventViewAiEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.playback_event_view_ai_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaybackEventViewAiEmptyBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.iv_playback_event_view;
      SelectableRoundedImageView ivPlaybackEventView = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaybackEventView == null) {
        break missingId;
      }

      // The root is cast here, after the image lookup has succeeded, so a root that is not a
      // RelativeLayout throws ClassCastException only once the image has been found.
      RelativeLayout relPlaybackEventView = (RelativeLayout) rootView;

      id = R.id.tv_playback_event_view_name;
      TextView tvPlaybackEventViewName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaybackEventViewName == null) {
        break missingId;
      }

      return new PlaybackEventViewAiEmptyBinding((RelativeLayout) rootView, ivPlaybackEventView,
          relPlaybackEventView, tvPlaybackEventViewName);
    }
    // Only two lookups can fail, so id is either R.id.iv_playback_event_view or
    // R.id.tv_playback_event_view_name when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
