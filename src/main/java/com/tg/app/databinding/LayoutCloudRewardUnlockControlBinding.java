/*
 * Maps a ConstraintLayout-rooted control with a close ImageButton and three AppCompatTextViews.
 * inflate builds the tree and passes its root to bind. bind checks each child by ID in a fixed
 * order and throws, naming the first one that is absent. The root appears twice in the instance,
 * as rootView and as cloudRewardUnlockControl.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutCloudRewardUnlockControlBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnCloudRewardUnlockClose;

  @NonNull
  public final ConstraintLayout cloudRewardUnlockControl;

  @NonNull
  public final AppCompatTextView tvCloudRewardUnlockOpenService;

  @NonNull
  public final AppCompatTextView tvCloudRewardUnlockTitle;

  @NonNull
  public final AppCompatTextView tvCloudRewardUnlockWatchAd;

  public LayoutCloudRewardUnlockControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnCloudRewardUnlockClose,
      @NonNull ConstraintLayout cloudRewardUnlockControl,
      @NonNull AppCompatTextView tvCloudRewardUnlockOpenService,
      @NonNull AppCompatTextView tvCloudRewardUnlockTitle,
      @NonNull AppCompatTextView tvCloudRewardUnlockWatchAd) {
    this.rootView = rootView;
    this.btnCloudRewardUnlockClose = btnCloudRewardUnlockClose;
    this.cloudRewardUnlockControl = cloudRewardUnlockControl;
    this.tvCloudRewardUnlockOpenService = tvCloudRewardUnlockOpenService;
    this.tvCloudRewardUnlockTitle = tvCloudRewardUnlockTitle;
    this.tvCloudRewardUnlockWatchAd = tvCloudRewardUnlockWatchAd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCloudRewardUnlockControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCloudRewardUnlockControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned view is the layout root. A true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_cloud_reward_unlock_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCloudRewardUnlockControlBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order: close button, open-service text, title, watch-ad text. If both
    // the title and the watch-ad view are missing, the exception names the title, because the
    // block is left at the first null.
    missingId: {
      id = R.id.btn_cloud_reward_unlock_close;
      ImageButton btnCloudRewardUnlockClose = ViewBindings.findChildViewById(rootView, id);
      if (btnCloudRewardUnlockClose == null) {
        break missingId;
      }

      // This sits between lookups but is not one. The root itself is cast, so it never triggers a
      // break. A root that is not a ConstraintLayout throws ClassCastException only after the
      // close button was found.
      ConstraintLayout cloudRewardUnlockControl = (ConstraintLayout) rootView;

      id = R.id.tv_cloud_reward_unlock_open_service;
      AppCompatTextView tvCloudRewardUnlockOpenService = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudRewardUnlockOpenService == null) {
        break missingId;
      }

      id = R.id.tv_cloud_reward_unlock_title;
      AppCompatTextView tvCloudRewardUnlockTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudRewardUnlockTitle == null) {
        break missingId;
      }

      id = R.id.tv_cloud_reward_unlock_watch_ad;
      AppCompatTextView tvCloudRewardUnlockWatchAd = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudRewardUnlockWatchAd == null) {
        break missingId;
      }

      // The same root reference is passed twice: once as the root field and once as
      // cloudRewardUnlockControl.
      return new LayoutCloudRewardUnlockControlBinding((ConstraintLayout) rootView,
          btnCloudRewardUnlockClose, cloudRewardUnlockControl, tvCloudRewardUnlockOpenService,
          tvCloudRewardUnlockTitle, tvCloudRewardUnlockWatchAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
