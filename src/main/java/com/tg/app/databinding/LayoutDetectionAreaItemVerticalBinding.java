/*
 * Maps an item layout with a LinearLayout root and one TextView. The view is found by the same
 * child ID as in LayoutDetectionAreaItemBinding, tv_detection_area_item, but from a separate
 * layout resource. inflate builds the tree and hands its root to bind, which either returns a
 * complete instance or throws.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.app.R;

public final class LayoutDetectionAreaItemVerticalBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvDetectionAreaItem;

  public LayoutDetectionAreaItemVerticalBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDetectionAreaItem) {
    this.rootView = rootView;
    this.tvDetectionAreaItem = tvDetectionAreaItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDetectionAreaItemVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDetectionAreaItemVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root is returned and bound. addView below attaches it
    // only on request.
    View root = inflater.inflate(R.layout.layout_detection_area_item_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDetectionAreaItemVerticalBinding bind(@NonNull View rootView) {
    int id;
    // This is the only lookup. A missing tv_detection_area_item sends control past the return to
    // the throw, with id still set to that ID.
    missingId: {
      id = R.id.tv_detection_area_item;
      TextView tvDetectionAreaItem = ViewBindings.findChildViewById(rootView, id);
      if (tvDetectionAreaItem == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. Any other type throws ClassCastException even
      // though the text view was found.
      return new LayoutDetectionAreaItemVerticalBinding((LinearLayout) rootView,
          tvDetectionAreaItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
