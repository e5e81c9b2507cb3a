/*
 * Maps a LinearLayout-rooted item layout with one TextView. inflate builds the tree and delegates
 * to bind, which finds the text view by ID and throws if it is absent.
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

public final class LayoutDetectionAreaItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvDetectionAreaItem;

  public LayoutDetectionAreaItemBinding(@NonNull LinearLayout rootView,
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
  public static LayoutDetectionAreaItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDetectionAreaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, so the root, not parent, reaches bind. Attaching with a
    // null parent fails in addView.
    View root = inflater.inflate(R.layout.layout_detection_area_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDetectionAreaItemBinding bind(@NonNull View rootView) {
    int id;
    // There is a single lookup, so any break leaves id equal to tv_detection_area_item, and that
    // is the only ID the exception can name.
    missingId: {
      id = R.id.tv_detection_area_item;
      TextView tvDetectionAreaItem = ViewBindings.findChildViewById(rootView, id);
      if (tvDetectionAreaItem == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after the child was
      // found.
      return new LayoutDetectionAreaItemBinding((LinearLayout) rootView, tvDetectionAreaItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
