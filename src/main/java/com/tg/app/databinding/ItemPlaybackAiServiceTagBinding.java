/*
 * Gives typed access to the item_playback_ai_service_tag layout: a lock image and a tag-name text
 * inside a FrameLayout root. The inflate overloads build the tree and delegate to bind, which
 * finds both children and constructs the binding. bind can also wrap a tree inflated elsewhere.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class ItemPlaybackAiServiceTagBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView ivAiServiceLock;

  @NonNull
  public final TextView tvAiServiceTagName;

  public ItemPlaybackAiServiceTagBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivAiServiceLock, @NonNull TextView tvAiServiceTagName) {
    this.rootView = rootView;
    this.ivAiServiceLock = ivAiServiceLock;
    this.tvAiServiceTagName = tvAiServiceTagName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaybackAiServiceTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaybackAiServiceTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The view joins parent through addView when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_playback_ai_service_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaybackAiServiceTagBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The lock image is checked first, so a layout missing both children reports
    // iv_ai_service_lock.
    missingId: {
      id = R.id.iv_ai_service_lock;
      ImageView ivAiServiceLock = ViewBindings.findChildViewById(rootView, id);
      if (ivAiServiceLock == null) {
        break missingId;
      }

      id = R.id.tv_ai_service_tag_name;
      TextView tvAiServiceTagName = ViewBindings.findChildViewById(rootView, id);
      if (tvAiServiceTagName == null) {
        break missingId;
      }

      // The root is cast only after both lookups pass, so a root that is not a FrameLayout shows
      // up as ClassCastException rather than as a missing ID.
      return new ItemPlaybackAiServiceTagBinding((FrameLayout) rootView, ivAiServiceLock,
          tvAiServiceTagName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
