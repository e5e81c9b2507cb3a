/*
 * Binds the empty-message layout: a RelativeLayout root holding three TextViews and one ImageView.
 * inflate builds R.layout.layout_no_message_view and hands it to bind. bind looks up each id in
 * order and either returns a complete binding or throws, naming the first missing view.
 */
package com.tg.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.message.R;

public final class LayoutNoMessageViewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView aiSentryEmptyDescription;

  @NonNull
  public final TextView aiSentryEmptySubtitle;

  @NonNull
  public final TextView cloudServiceDisable;

  @NonNull
  public final ImageView imageError;

  public LayoutNoMessageViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView aiSentryEmptyDescription, @NonNull TextView aiSentryEmptySubtitle,
      @NonNull TextView cloudServiceDisable, @NonNull ImageView imageError) {
    // Each reference is final and set only here, so a binding stays tied to the view tree it was
    // built from.
    this.rootView = rootView;
    this.aiSentryEmptyDescription = aiSentryEmptyDescription;
    this.aiSentryEmptySubtitle = aiSentryEmptySubtitle;
    this.cloudServiceDisable = cloudServiceDisable;
    this.imageError = imageError;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNoMessageViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root is inflated standalone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNoMessageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the new root itself, which bind needs; when
    // attachToParent is true, adding it to the parent is done by hand below.
    View root = inflater.inflate(R.layout.layout_no_message_view, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNoMessageViewBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks to the throw below, with id still set to the view that was
    // missing.
    missingId: {
      id = R.id.ai_sentry_empty_description;
      TextView aiSentryEmptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (aiSentryEmptyDescription == null) {
        break missingId;
      }

      id = R.id.ai_sentry_empty_subtitle;
      TextView aiSentryEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (aiSentryEmptySubtitle == null) {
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

      // Throws ClassCastException if rootView is not a RelativeLayout, even when all four children
      // were found.
      return new LayoutNoMessageViewBinding((RelativeLayout) rootView, aiSentryEmptyDescription,
          aiSentryEmptySubtitle, cloudServiceDisable, imageError);
    }
    // For example, if image_error is missing, the message names that resource's full
    // package:id/image_error name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
