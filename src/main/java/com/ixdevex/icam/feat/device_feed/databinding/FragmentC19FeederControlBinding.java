package com.ixdevex.icam.feat.device_feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device_feed.R;
import com.zaldefen.view.PtzControlView;
import com.zaldefen.view.FeedControlView;

public final class FragmentC19FeederControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout feedControlContainer;

  @NonNull
  public final Button microphoneButton;

  @NonNull
  public final Button teaseButton;

  @NonNull
  public final ImageView voicePetButton;

  @NonNull
  public final TextView voicePetText;

  @NonNull
  public final FrameLayout embeddedPtzPanel;

  @NonNull
  public final TextView teaseText;

  @NonNull
  public final PtzControlView embeddedPtz;

  @NonNull
  public final View closeEmbeddedPtz;

  @NonNull
  public final FeedControlView feedControl;

  private FragmentC19FeederControlBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout feedControlContainer,
      @NonNull Button microphoneButton,
      @NonNull Button teaseButton,
      @NonNull ImageView voicePetButton,
      @NonNull TextView voicePetText,
      @NonNull FrameLayout embeddedPtzPanel,
      @NonNull TextView teaseText,
      @NonNull PtzControlView embeddedPtz,
      @NonNull View closeEmbeddedPtz,
      @NonNull FeedControlView feedControl) {
    this.rootView = rootView;
    this.feedControlContainer = feedControlContainer;
    this.microphoneButton = microphoneButton;
    this.teaseButton = teaseButton;
    this.voicePetButton = voicePetButton;
    this.voicePetText = voicePetText;
    this.embeddedPtzPanel = embeddedPtzPanel;
    this.teaseText = teaseText;
    this.embeddedPtz = embeddedPtz;
    this.closeEmbeddedPtz = closeEmbeddedPtz;
    this.feedControl = feedControl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentC19FeederControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentC19FeederControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_c19_feeder_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentC19FeederControlBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.feedControlContainer;
      FrameLayout feedControlContainer = ViewBindings.findChildViewById(rootView, id);
      if (feedControlContainer == null) {
        break missingId;
      }

      id = R.id.microphoneButton;
      Button microphoneButton = ViewBindings.findChildViewById(rootView, id);
      if (microphoneButton == null) {
        break missingId;
      }

      id = R.id.teaseButton;
      Button teaseButton = ViewBindings.findChildViewById(rootView, id);
      if (teaseButton == null) {
        break missingId;
      }

      id = R.id.voicePetButton;
      ImageView voicePetButton = ViewBindings.findChildViewById(rootView, id);
      if (voicePetButton == null) {
        break missingId;
      }

      id = R.id.voicePetText;
      TextView voicePetText = ViewBindings.findChildViewById(rootView, id);
      if (voicePetText == null) {
        break missingId;
      }

      id = R.id.embeddedPtzPanel;
      FrameLayout embeddedPtzPanel = ViewBindings.findChildViewById(rootView, id);
      if (embeddedPtzPanel == null) {
        break missingId;
      }

      id = R.id.teaseText;
      TextView teaseText = ViewBindings.findChildViewById(rootView, id);
      if (teaseText == null) {
        break missingId;
      }

      id = R.id.embeddedPtz;
      PtzControlView embeddedPtz = ViewBindings.findChildViewById(rootView, id);
      if (embeddedPtz == null) {
        break missingId;
      }

      id = R.id.closeEmbeddedPtz;
      View closeEmbeddedPtz = ViewBindings.findChildViewById(rootView, id);
      if (closeEmbeddedPtz == null) {
        break missingId;
      }

      id = R.id.feedControl;
      FeedControlView feedControl = ViewBindings.findChildViewById(rootView, id);
      if (feedControl == null) {
        break missingId;
      }

      return new FragmentC19FeederControlBinding((LinearLayout) rootView, feedControlContainer, microphoneButton, teaseButton, voicePetButton, voicePetText, embeddedPtzPanel, teaseText, embeddedPtz, closeEmbeddedPtz, feedControl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
