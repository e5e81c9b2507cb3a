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
import com.tg.app.widget.PtzControlView;

public final class FragmentFeederControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PtzControlView embeddedPtz;

  @NonNull
  public final FrameLayout embeddedPtzPanel;

  @NonNull
  public final View closeEmbeddedPtz;

  @NonNull
  public final FrameLayout manualFeedContainer;

  @NonNull
  public final Button teaseButton;

  @NonNull
  public final Button microphoneButton;

  @NonNull
  public final ImageView voicePetButton;

  @NonNull
  public final TextView voicePetText;

  @NonNull
  public final TextView teaseText;

  private FragmentFeederControlBinding(@NonNull LinearLayout rootView,
      @NonNull PtzControlView embeddedPtz,
      @NonNull FrameLayout embeddedPtzPanel,
      @NonNull View closeEmbeddedPtz,
      @NonNull FrameLayout manualFeedContainer,
      @NonNull Button teaseButton,
      @NonNull Button microphoneButton,
      @NonNull ImageView voicePetButton,
      @NonNull TextView voicePetText,
      @NonNull TextView teaseText) {
    this.rootView = rootView;
    this.embeddedPtz = embeddedPtz;
    this.embeddedPtzPanel = embeddedPtzPanel;
    this.closeEmbeddedPtz = closeEmbeddedPtz;
    this.manualFeedContainer = manualFeedContainer;
    this.teaseButton = teaseButton;
    this.microphoneButton = microphoneButton;
    this.voicePetButton = voicePetButton;
    this.voicePetText = voicePetText;
    this.teaseText = teaseText;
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
      id = R.id.embeddedPtz;
      PtzControlView embeddedPtz = ViewBindings.findChildViewById(rootView, id);
      if (embeddedPtz == null) {
        break missingId;
      }

      id = R.id.embeddedPtzPanel;
      FrameLayout embeddedPtzPanel = ViewBindings.findChildViewById(rootView, id);
      if (embeddedPtzPanel == null) {
        break missingId;
      }

      id = R.id.closeEmbeddedPtz;
      View closeEmbeddedPtz = ViewBindings.findChildViewById(rootView, id);
      if (closeEmbeddedPtz == null) {
        break missingId;
      }

      id = R.id.manualFeedContainer;
      FrameLayout manualFeedContainer = ViewBindings.findChildViewById(rootView, id);
      if (manualFeedContainer == null) {
        break missingId;
      }

      id = R.id.teaseButton;
      Button teaseButton = ViewBindings.findChildViewById(rootView, id);
      if (teaseButton == null) {
        break missingId;
      }

      id = R.id.microphoneButton;
      Button microphoneButton = ViewBindings.findChildViewById(rootView, id);
      if (microphoneButton == null) {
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

      id = R.id.teaseText;
      TextView teaseText = ViewBindings.findChildViewById(rootView, id);
      if (teaseText == null) {
        break missingId;
      }

      return new FragmentFeederControlBinding((LinearLayout) rootView, embeddedPtz, embeddedPtzPanel, closeEmbeddedPtz, manualFeedContainer, teaseButton, microphoneButton, voicePetButton, voicePetText, teaseText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
