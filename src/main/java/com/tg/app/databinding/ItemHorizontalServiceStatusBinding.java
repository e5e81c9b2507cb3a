/*
 * Gives typed access to the item_horizontal_service_status layout: a left icon, a message text, a
 * right arrow and a description text under a ConstraintLayout root. The inflate overloads build
 * the tree and delegate to bind, which resolves the four children in order and constructs the
 * binding. The field names match the sentry status binding, but here message is a plain TextView.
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

public final class ItemHorizontalServiceStatusBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView leftIcon;

  /**
   * Declared as TextView, so a TextView or any subclass with this ID binds here.
   */
  @NonNull
  public final TextView message;

  @NonNull
  public final ImageView rightArrow;

  @NonNull
  public final TextView tvDesc;

  public ItemHorizontalServiceStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView leftIcon, @NonNull TextView message, @NonNull ImageView rightArrow,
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
  public static ItemHorizontalServiceStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHorizontalServiceStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the view parent's layout params
    // without attaching it. addView attaches it only when attachToParent is true, and then parent
    // must not be null.
    View root = inflater.inflate(R.layout.item_horizontal_service_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHorizontalServiceStatusBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The first null lookup exits the block with id naming that child. For example, a layout
    // lacking only tvDesc passes three checks and reports tvDesc.
    missingId: {
      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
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

      return new ItemHorizontalServiceStatusBinding((ConstraintLayout) rootView, leftIcon, message,
          rightArrow, tvDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
