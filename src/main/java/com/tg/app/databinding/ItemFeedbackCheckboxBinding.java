/*
 * Gives typed access to the item_feedback_checkbox layout: an icon, a label and the LinearLayout
 * root. The inflate overloads build the tree and delegate to bind. bind checks for the two
 * children before it constructs the binding, and it can also wrap a tree inflated elsewhere.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class ItemFeedbackCheckboxBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView checkBoxIcon;

  @NonNull
  public final TextView checkBoxText;

  /**
   * Same object as rootView, because bind assigns the cast root here rather than finding a child.
   */
  @NonNull
  public final LinearLayout checkbox;

  public ItemFeedbackCheckboxBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView checkBoxIcon, @NonNull TextView checkBoxText,
      @NonNull LinearLayout checkbox) {
    this.rootView = rootView;
    this.checkBoxIcon = checkBoxIcon;
    this.checkBoxText = checkBoxText;
    this.checkbox = checkbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedbackCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedbackCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The view is added by addView when attachToParent is
    // true, and then parent must not be null.
    View root = inflater.inflate(R.layout.item_feedback_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedbackCheckboxBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The icon is checked before the text, so when both are absent the exception names
    // checkBoxIcon and the text lookup never runs.
    missingId: {
      id = R.id.checkBoxIcon;
      ImageView checkBoxIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxIcon == null) {
        break missingId;
      }

      id = R.id.checkBoxText;
      TextView checkBoxText = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after both children
      // were found.
      LinearLayout checkbox = (LinearLayout) rootView;

      return new ItemFeedbackCheckboxBinding((LinearLayout) rootView, checkBoxIcon, checkBoxText,
          checkbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
