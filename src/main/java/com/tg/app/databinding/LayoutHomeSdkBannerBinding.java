/*
 * Binds the home SDK banner layout, exposing a FrameLayout container and the RelativeLayout that
 * holds it. Either inflate overload inflates the layout and passes its root to bind. Bind needs
 * only the container to be present and throws, naming its id, when it is absent. The parent field
 * is the root itself, so rootView and homeSdkBannerParent are the same object.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutHomeSdkBannerBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FrameLayout homeSdkBannerContainer;

  @NonNull
  public final RelativeLayout homeSdkBannerParent;

  public LayoutHomeSdkBannerBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout homeSdkBannerContainer,
      @NonNull RelativeLayout homeSdkBannerParent) {
    this.rootView = rootView;
    this.homeSdkBannerContainer = homeSdkBannerContainer;
    this.homeSdkBannerParent = homeSdkBannerParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeSdkBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeSdkBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the banner root. If attachToParent
    // is true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.layout_home_sdk_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeSdkBannerBinding bind(@NonNull View rootView) {
    int id;
    // Only one child is required, so the block breaks out solely when home_sdk_banner_container is
    // not found.
    missingId: {
      id = R.id.home_sdk_banner_container;
      FrameLayout homeSdkBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (homeSdkBannerContainer == null) {
        break missingId;
      }

      // The root doubles as the banner parent, so it is cast rather than looked up. A root of
      // another type throws ClassCastException.
      RelativeLayout homeSdkBannerParent = (RelativeLayout) rootView;

      return new LayoutHomeSdkBannerBinding((RelativeLayout) rootView, homeSdkBannerContainer,
          homeSdkBannerParent);
    }
    // The only id that can reach here is home_sdk_banner_container, and it is named in the message
    // through its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
