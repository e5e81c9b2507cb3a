/*
 * Binds the layout_device_list_loading_more layout: a LinearLayout root holding two TextViews and
 * a LoadMoreSpinnerView. Both inflate overloads finish in bind. bind resolves the three children
 * in a fixed order: arrow, progress, text. It throws a NullPointerException naming the first id it
 * fails to find, so ids after a missing one are never checked.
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
import com.tg.app.view.LoadMoreSpinnerView;

public final class LayoutDeviceListLoadingMoreBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView deviceLoadMoreArrow;

  @NonNull
  public final LoadMoreSpinnerView deviceLoadMoreProgress;

  @NonNull
  public final TextView deviceLoadMoreText;

  public LayoutDeviceListLoadingMoreBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceLoadMoreArrow, @NonNull LoadMoreSpinnerView deviceLoadMoreProgress,
      @NonNull TextView deviceLoadMoreText) {
    this.rootView = rootView;
    this.deviceLoadMoreArrow = deviceLoadMoreArrow;
    this.deviceLoadMoreProgress = deviceLoadMoreProgress;
    this.deviceLoadMoreText = deviceLoadMoreText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceListLoadingMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root keeps no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceListLoadingMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent but attach false lets the parent set layout params while the returned view is
    // this layout's root, which bind expects. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_device_list_loading_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceListLoadingMoreBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are missing.
      id = R.id.device_load_more_arrow;
      TextView deviceLoadMoreArrow = ViewBindings.findChildViewById(rootView, id);
      if (deviceLoadMoreArrow == null) {
        break missingId;
      }

      id = R.id.device_load_more_progress;
      // The found view is assigned straight to LoadMoreSpinnerView, so a view of another type
      // under this id fails with ClassCastException rather than the missing-view exception.
      LoadMoreSpinnerView deviceLoadMoreProgress = ViewBindings.findChildViewById(rootView, id);
      if (deviceLoadMoreProgress == null) {
        break missingId;
      }

      id = R.id.device_load_more_text;
      TextView deviceLoadMoreText = ViewBindings.findChildViewById(rootView, id);
      if (deviceLoadMoreText == null) {
        // For example, with the arrow and spinner present but no text view, id still holds
        // device_load_more_text when the break runs, and the message names it.
        break missingId;
      }

      // The root is cast only after all three children are found. A wrong root type therefore
      // surfaces after the child checks.
      return new LayoutDeviceListLoadingMoreBinding((LinearLayout) rootView, deviceLoadMoreArrow,
          deviceLoadMoreProgress, deviceLoadMoreText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
