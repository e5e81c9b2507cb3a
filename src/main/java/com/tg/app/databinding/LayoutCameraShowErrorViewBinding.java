/*
 * Binds the layout_camera_show_error_view resource, whose root must be a RelativeLayout, to four
 * final child fields. inflate builds the tree and passes its root to bind. bind resolves
 * btn_playback_view_buy, cloud_service_disable, image_error and service_disable_tips in that order
 * and throws a NullPointerException naming the first one it cannot find.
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

public final class LayoutCameraShowErrorViewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnPlaybackViewBuy;

  @NonNull
  public final TextView cloudServiceDisable;

  @NonNull
  public final ImageView imageError;

  @NonNull
  public final TextView serviceDisableTips;

  public LayoutCameraShowErrorViewBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnPlaybackViewBuy, @NonNull TextView cloudServiceDisable,
      @NonNull ImageView imageError, @NonNull TextView serviceDisableTips) {
    this.rootView = rootView;
    this.btnPlaybackViewBuy = btnPlaybackViewBuy;
    this.cloudServiceDisable = cloudServiceDisable;
    this.imageError = imageError;
    this.serviceDisableTips = serviceDisableTips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraShowErrorViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraShowErrorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_camera_show_error_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraShowErrorViewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    // id tracks the lookup in progress. If only image_error is absent, the first two lookups pass
    // and the exception names image_error.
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

      id = R.id.service_disable_tips;
      TextView serviceDisableTips = ViewBindings.findChildViewById(rootView, id);
      if (serviceDisableTips == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root and otherwise fails with ClassCastException, which
      // happens only after all four children were found.
      return new LayoutCameraShowErrorViewBinding((RelativeLayout) rootView, btnPlaybackViewBuy,
          cloudServiceDisable, imageError, serviceDisableTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
