/*
 * Gives typed access to four children of the item_horizontal_sentry_service_status layout: two
 * image views, a TickerView message and a description text view, all under a ConstraintLayout
 * root. The inflate overloads build the tree and delegate to bind, which resolves the children in
 * a fixed order and constructs the binding. message is held as TickerView, so the view with that
 * ID in the layout has to be of that class.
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
import com.tg.app.widget.TickerView;

public final class ItemHorizontalSentryServiceStatusBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView leftIcon;

  /**
   * A view with this ID but of another class makes bind fail with ClassCastException at the
   * assignment, rather than being reported as missing.
   */
  @NonNull
  public final TickerView message;

  @NonNull
  public final ImageView rightArrow;

  @NonNull
  public final TextView tvDesc;

  public ItemHorizontalSentryServiceStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView leftIcon, @NonNull TickerView message, @NonNull ImageView rightArrow,
      @NonNull TextView tvDesc) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.message = message;
    this.rightArrow = rightArrow;
    this.tvDesc = tvDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHorizontalSentryServiceStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHorizontalSentryServiceStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout params only. When attachToParent is true, addView attaches the view
    // afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_horizontal_sentry_service_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHorizontalSentryServiceStatusBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The lookups run leftIcon, message, rightArrow, then tvDesc. If only rightArrow and tvDesc
    // are absent, id still holds R.id.rightArrow when the block exits, so that ID is reported.
    missingId: {
      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.message;
      TickerView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.rightArrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      return new ItemHorizontalSentryServiceStatusBinding((ConstraintLayout) rootView, leftIcon,
          message, rightArrow, tvDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
