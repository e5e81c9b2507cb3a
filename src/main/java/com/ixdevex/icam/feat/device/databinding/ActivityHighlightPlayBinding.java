package com.ixdevex.icam.feat.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device.R;

public final class ActivityHighlightPlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout downloadLayout;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final TextView movieTitle;

  @NonNull
  public final TextView deviceNameText;

  @NonNull
  public final TextView movieTime;

  private ActivityHighlightPlayBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout downloadLayout,
      @NonNull FrameLayout playerContainer,
      @NonNull TextView movieTitle,
      @NonNull TextView deviceNameText,
      @NonNull TextView movieTime) {
    this.rootView = rootView;
    this.downloadLayout = downloadLayout;
    this.playerContainer = playerContainer;
    this.movieTitle = movieTitle;
    this.deviceNameText = deviceNameText;
    this.movieTime = movieTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHighlightPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHighlightPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_highlight_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHighlightPlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.downloadLayout;
      FrameLayout downloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadLayout == null) {
        break missingId;
      }

      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.movie_title;
      TextView movieTitle = ViewBindings.findChildViewById(rootView, id);
      if (movieTitle == null) {
        break missingId;
      }

      id = R.id.device_name_text;
      TextView deviceNameText = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameText == null) {
        break missingId;
      }

      id = R.id.movie_time;
      TextView movieTime = ViewBindings.findChildViewById(rootView, id);
      if (movieTime == null) {
        break missingId;
      }

      return new ActivityHighlightPlayBinding((LinearLayout) rootView, downloadLayout, playerContainer, movieTitle, deviceNameText, movieTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
