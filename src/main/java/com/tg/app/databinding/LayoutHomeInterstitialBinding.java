/*
 * Binds the home interstitial layout, exposing a container frame, a logo frame and the overlay as
 * typed fields. The inflate overloads inflate the layout and hand its root to bind. Bind requires
 * both frames and throws, naming the first missing id, when either is absent. The overlay is the
 * root itself, so rootView and homeInterstitialOverlay refer to the same LinearLayout.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutHomeInterstitialBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout homeInterstitialContainer;

  @NonNull
  public final FrameLayout homeInterstitialLogo;

  @NonNull
  public final LinearLayout homeInterstitialOverlay;

  public LayoutHomeInterstitialBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout homeInterstitialContainer,
      @NonNull FrameLayout homeInterstitialLogo,
      @NonNull LinearLayout homeInterstitialOverlay) {
    this.rootView = rootView;
    this.homeInterstitialContainer = homeInterstitialContainer;
    this.homeInterstitialLogo = homeInterstitialLogo;
    this.homeInterstitialOverlay = homeInterstitialOverlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeInterstitialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeInterstitialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the LinearLayout root is returned. An attach request with a null
    // parent throws a NullPointerException in addView.
    View root = inflater.inflate(R.layout.layout_home_interstitial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeInterstitialBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before searching, so a break carries that id out of the block.
    // home_interstitial_container is checked before home_interstitial_logo, so if both are missing
    // the container's id is reported.
    missingId: {
      id = R.id.home_interstitial_container;
      FrameLayout homeInterstitialContainer = ViewBindings.findChildViewById(rootView, id);
      if (homeInterstitialContainer == null) {
        break missingId;
      }

      id = R.id.home_interstitial_logo;
      FrameLayout homeInterstitialLogo = ViewBindings.findChildViewById(rootView, id);
      if (homeInterstitialLogo == null) {
        break missingId;
      }

      // The overlay is taken from the root by cast rather than by a child lookup. A root that is
      // not a LinearLayout throws ClassCastException here.
      LinearLayout homeInterstitialOverlay = (LinearLayout) rootView;

      return new LayoutHomeInterstitialBinding((LinearLayout) rootView, homeInterstitialContainer,
          homeInterstitialLogo, homeInterstitialOverlay);
    }
    // Turns the id left by the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
