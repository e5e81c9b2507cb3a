package com.tg.app.databinding;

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
import com.ixdevex.icam.feat.advert_topon.view.NoAdTextView;
import com.tg.app.R;

public final class ActivityHotSplashAdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout splashAdContainer;

  @NonNull
  public final FrameLayout splashAdLogo;

  @NonNull
  public final FrameLayout llSplash;

  @NonNull
  public final NoAdTextView noAdText;

  private ActivityHotSplashAdBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout splashAdContainer,
      @NonNull FrameLayout splashAdLogo,
      @NonNull FrameLayout llSplash,
      @NonNull NoAdTextView noAdText) {
    this.rootView = rootView;
    this.splashAdContainer = splashAdContainer;
    this.splashAdLogo = splashAdLogo;
    this.llSplash = llSplash;
    this.noAdText = noAdText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHotSplashAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHotSplashAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_hot_splash_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHotSplashAdBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.splash_ad_container;
      FrameLayout splashAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashAdContainer == null) {
        break missingId;
      }

      id = R.id.splash_ad_logo;
      FrameLayout splashAdLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashAdLogo == null) {
        break missingId;
      }

      id = R.id.ll_splash;
      FrameLayout llSplash = ViewBindings.findChildViewById(rootView, id);
      if (llSplash == null) {
        break missingId;
      }

      id = R.id.noAdText;
      NoAdTextView noAdText = ViewBindings.findChildViewById(rootView, id);
      if (noAdText == null) {
        break missingId;
      }

      return new ActivityHotSplashAdBinding((LinearLayout) rootView, splashAdContainer, splashAdLogo, llSplash, noAdText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
