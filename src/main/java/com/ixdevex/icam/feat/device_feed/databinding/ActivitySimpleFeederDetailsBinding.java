package com.ixdevex.icam.feat.device_feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_feed.R;

public final class ActivitySimpleFeederDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView copiesText;

  @NonNull
  public final RecyclerView copiesOptions;

  @NonNull
  public final LinearLayout manualFeedContainer;

  @NonNull
  public final ImageView manualFeedIcon;

  @NonNull
  public final TextView manualFeedText;

  @NonNull
  public final Button recordsButton;

  @NonNull
  public final Button timingsButton;

  private ActivitySimpleFeederDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView copiesText,
      @NonNull RecyclerView copiesOptions,
      @NonNull LinearLayout manualFeedContainer,
      @NonNull ImageView manualFeedIcon,
      @NonNull TextView manualFeedText,
      @NonNull Button recordsButton,
      @NonNull Button timingsButton) {
    this.rootView = rootView;
    this.copiesText = copiesText;
    this.copiesOptions = copiesOptions;
    this.manualFeedContainer = manualFeedContainer;
    this.manualFeedIcon = manualFeedIcon;
    this.manualFeedText = manualFeedText;
    this.recordsButton = recordsButton;
    this.timingsButton = timingsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySimpleFeederDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySimpleFeederDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_simple_feeder_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySimpleFeederDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.copiesText;
      TextView copiesText = ViewBindings.findChildViewById(rootView, id);
      if (copiesText == null) {
        break missingId;
      }

      id = R.id.copiesOptions;
      RecyclerView copiesOptions = ViewBindings.findChildViewById(rootView, id);
      if (copiesOptions == null) {
        break missingId;
      }

      id = R.id.manualFeedContainer;
      LinearLayout manualFeedContainer = ViewBindings.findChildViewById(rootView, id);
      if (manualFeedContainer == null) {
        break missingId;
      }

      id = R.id.manualFeedIcon;
      ImageView manualFeedIcon = ViewBindings.findChildViewById(rootView, id);
      if (manualFeedIcon == null) {
        break missingId;
      }

      id = R.id.manualFeedText;
      TextView manualFeedText = ViewBindings.findChildViewById(rootView, id);
      if (manualFeedText == null) {
        break missingId;
      }

      id = R.id.recordsButton;
      Button recordsButton = ViewBindings.findChildViewById(rootView, id);
      if (recordsButton == null) {
        break missingId;
      }

      id = R.id.timingsButton;
      Button timingsButton = ViewBindings.findChildViewById(rootView, id);
      if (timingsButton == null) {
        break missingId;
      }

      return new ActivitySimpleFeederDetailsBinding((LinearLayout) rootView, copiesText, copiesOptions, manualFeedContainer, manualFeedIcon, manualFeedText, recordsButton, timingsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
