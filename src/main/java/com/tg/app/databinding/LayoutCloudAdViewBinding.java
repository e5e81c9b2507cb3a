/*
 * Maps the three children of an ad layout (two image views and a text view under a
 * ConstraintLayout root) to final fields. inflate creates the view tree and passes its root to
 * bind. bind either returns an instance with every field set or throws; it never returns one with
 * a null field.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutCloudAdViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView cloudAdClosed;

  @NonNull
  public final TextView cloudAdContent;

  @NonNull
  public final ImageView cloudAdIcon;

  public LayoutCloudAdViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cloudAdClosed, @NonNull TextView cloudAdContent,
      @NonNull ImageView cloudAdIcon) {
    this.rootView = rootView;
    this.cloudAdClosed = cloudAdClosed;
    this.cloudAdContent = cloudAdContent;
    this.cloudAdIcon = cloudAdIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCloudAdViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCloudAdViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets its layout params apply to the root. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_cloud_ad_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCloudAdViewBinding bind(@NonNull View rootView) {
    int id;
    // This is the break target. If cloud_ad_content is missing, id still holds that ID when
    // control leaves the block, cloud_ad_icon is never searched, and the exception names
    // cloud_ad_content.
    missingId: {
      id = R.id.cloud_ad_closed;
      ImageView cloudAdClosed = ViewBindings.findChildViewById(rootView, id);
      if (cloudAdClosed == null) {
        break missingId;
      }

      id = R.id.cloud_ad_content;
      TextView cloudAdContent = ViewBindings.findChildViewById(rootView, id);
      if (cloudAdContent == null) {
        break missingId;
      }

      id = R.id.cloud_ad_icon;
      ImageView cloudAdIcon = ViewBindings.findChildViewById(rootView, id);
      if (cloudAdIcon == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed to bind is not a ConstraintLayout, even when
      // all three children were found.
      return new LayoutCloudAdViewBinding((ConstraintLayout) rootView, cloudAdClosed,
          cloudAdContent, cloudAdIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
