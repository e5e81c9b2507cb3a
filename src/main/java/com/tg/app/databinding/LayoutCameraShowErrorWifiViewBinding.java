/*
 * Holds typed references to the views of one inflated error-screen layout: a RelativeLayout root
 * with a button, an image and four text views. Callers get an instance either from inflate, which
 * builds the layout and hands its root to bind, or from bind directly on a view they already have.
 * bind looks up each child by ID in a fixed order and throws at the first one that is absent, so a
 * returned instance has all six children non-null. All fields are final and set once in the
 * constructor.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutCameraShowErrorWifiViewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnPlaybackViewBuy;

  @NonNull
  public final TextView cloudServiceDisable;

  @NonNull
  public final ImageView imageError;

  @NonNull
  public final TextView serviceDisableStableTips;

  @NonNull
  public final TextView serviceDisableTips;

  @NonNull
  public final TextView serviceDisableWorryTips;

  public LayoutCameraShowErrorWifiViewBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnPlaybackViewBuy, @NonNull TextView cloudServiceDisable,
      @NonNull ImageView imageError, @NonNull TextView serviceDisableStableTips,
      @NonNull TextView serviceDisableTips, @NonNull TextView serviceDisableWorryTips) {
    this.rootView = rootView;
    this.btnPlaybackViewBuy = btnPlaybackViewBuy;
    this.cloudServiceDisable = cloudServiceDisable;
    this.imageError = imageError;
    this.serviceDisableStableTips = serviceDisableStableTips;
    this.serviceDisableTips = serviceDisableTips;
    this.serviceDisableWorryTips = serviceDisableWorryTips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraShowErrorWifiViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraShowErrorWifiViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so LayoutInflater returns the inflated root rather than
    // the parent. When attachToParent is true the root is added by hand below, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_camera_show_error_wifi_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraShowErrorWifiViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id before searching, so a break leaves id naming the first
    // missing view and later views are never checked. For example, if image_error is absent, id
    // holds that ID and only the two earlier lookups have run.
    missingId: {
      id = R.id.btn_playback_view_buy;
      Button btnPlaybackViewBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnPlaybackViewBuy == null) {
        break missingId;
      }

      id = R.id.cloud_service_disable;
      TextView cloudServiceDisable = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceDisable == null) {
        break missingId;
      }

      id = R.id.image_error;
      ImageView imageError = ViewBindings.findChildViewById(rootView, id);
      if (imageError == null) {
        break missingId;
      }

      id = R.id.service_disable_stable_tips;
      TextView serviceDisableStableTips = ViewBindings.findChildViewById(rootView, id);
      if (serviceDisableStableTips == null) {
        break missingId;
      }

      id = R.id.service_disable_tips;
      TextView serviceDisableTips = ViewBindings.findChildViewById(rootView, id);
      if (serviceDisableTips == null) {
        break missingId;
      }

      id = R.id.service_disable_worry_tips;
      TextView serviceDisableWorryTips = ViewBindings.findChildViewById(rootView, id);
      if (serviceDisableWorryTips == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, and that only happens after
      // all six children have been found.
      return new LayoutCameraShowErrorWifiViewBinding((RelativeLayout) rootView, btnPlaybackViewBuy,
          cloudServiceDisable, imageError, serviceDisableStableTips, serviceDisableTips,
          serviceDisableWorryTips);
    }
    // getResourceName turns the numeric ID left in id into its resource name, so the message says
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
