/*
 * Binds a layout whose RelativeLayout root is exposed twice, as rootView and as
 * deviceBusinessLayout. The other fields hold a cancel image, an inner RelativeLayout and a
 * RoundWebview. bind checks the three children by id in order and builds the instance, or throws a
 * NullPointerException naming the first missing one.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.RoundWebview;
import com.tg.app.R;

public final class ActivityDeviceTipHelperBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Same object as rootView: bind casts the root instead of searching for it, so no id check
   * guards this field.
   */
  @NonNull
  public final RelativeLayout deviceBusinessLayout;

  @NonNull
  public final ImageView ivViewCancel;

  @NonNull
  public final RelativeLayout llLayout;

  @NonNull
  public final RoundWebview webview;

  public ActivityDeviceTipHelperBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout deviceBusinessLayout, @NonNull ImageView ivViewCancel,
      @NonNull RelativeLayout llLayout, @NonNull RoundWebview webview) {
    this.rootView = rootView;
    this.deviceBusinessLayout = deviceBusinessLayout;
    this.ivViewCancel = ivViewCancel;
    this.llLayout = llLayout;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceTipHelperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceTipHelperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater's result the layout root, and a non-null parent is required when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_device_tip_helper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceTipHelperBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    missingId: {
      // Taken from the root before any lookup, so it cannot trigger the missing-view path. A root
      // that is not a RelativeLayout fails here with a ClassCastException instead.
      RelativeLayout deviceBusinessLayout = (RelativeLayout) rootView;

      id = R.id.iv_view_cancel;
      ImageView ivViewCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivViewCancel == null) {
        break missingId;
      }

      id = R.id.ll_layout;
      RelativeLayout llLayout = ViewBindings.findChildViewById(rootView, id);
      if (llLayout == null) {
        break missingId;
      }

      id = R.id.webview;
      RoundWebview webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new ActivityDeviceTipHelperBinding((RelativeLayout) rootView, deviceBusinessLayout,
          ivViewCancel, llLayout, webview);
    }
    // Every break follows an assignment to id, so id is always set here. Example: an absent
    // webview leaves id at R.id.webview, and that name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
