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

public final class FragmentFeederControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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
  public final FrameLayout manualFeedContainer;

  @NonNull
  public final TextView teaseText;

  @NonNull
  public final PtzControlView embeddedPtz;

  @NonNull
  public final View closeEmbeddedPtz;

  private FragmentFeederControlBinding(@NonNull LinearLayout rootView,
      @NonNull Button microphoneButton,
      @NonNull Button teaseButton,
      @NonNull ImageView voicePetButton,
      @NonNull TextView voicePetText,
      @NonNull FrameLayout embeddedPtzPanel,
      @NonNull FrameLayout manualFeedContainer,
      @NonNull TextView teaseText,
      @NonNull PtzControlView embeddedPtz,
      @NonNull View closeEmbeddedPtz) {
    this.rootView = rootView;
    this.microphoneButton = microphoneButton;
    this.teaseButton = teaseButton;
    this.voicePetButton = voicePetButton;
    this.voicePetText = voicePetText;
    this.embeddedPtzPanel = embeddedPtzPanel;
    this.manualFeedContainer = manualFeedContainer;
    this.teaseText = teaseText;
    this.embeddedPtz = embeddedPtz;
    this.closeEmbeddedPtz = closeEmbeddedPtz;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeederControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeederControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_feeder_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeederControlBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      id = R.id.manualFeedContainer;
      FrameLayout manualFeedContainer = ViewBindings.findChildViewById(rootView, id);
      if (manualFeedContainer == null) {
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

      return new FragmentFeederControlBinding((LinearLayout) rootView, microphoneButton, teaseButton, voicePetButton, voicePetText, embeddedPtzPanel, manualFeedContainer, teaseText, embeddedPtz, closeEmbeddedPtz);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
