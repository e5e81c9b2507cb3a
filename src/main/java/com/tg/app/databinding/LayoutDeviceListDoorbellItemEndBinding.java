/*
 * Wraps the layout_device_list_doorbell_item_end layout, whose root LinearLayout is the only bound
 * view. inflate builds the view, optionally attaches it, and hands it to bind.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tg.app.R;

public final class LayoutDeviceListDoorbellItemEndBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public LayoutDeviceListDoorbellItemEndBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceListDoorbellItemEndBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceListDoorbellItemEndBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false keeps the parent's layout params and returns the layout
    // root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_device_list_doorbell_item_end, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceListDoorbellItemEndBinding bind(@NonNull View rootView) {
    // There are no children to look up, so this null test is the only check before the cast. That
    // cast throws ClassCastException for a non-LinearLayout view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutDeviceListDoorbellItemEndBinding((LinearLayout) rootView);
  }
}
