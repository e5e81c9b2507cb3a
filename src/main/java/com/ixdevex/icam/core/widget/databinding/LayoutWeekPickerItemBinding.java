/*
 * Binds the week picker row layout, whose root is itself a SettingItemCheckBoxView with no child
 * views to look up. inflate inflates the row and passes it to bind, which wraps the root directly.
 */
package com.ixdevex.icam.core.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zaldefen.view.SettingItemCheckBoxView;
import com.ixdevex.icam.core.widget.R;

public final class LayoutWeekPickerItemBinding implements ViewBinding {
  @NonNull
  public final SettingItemCheckBoxView rootView;

  @NonNull
  public final SettingItemCheckBoxView cbMonday;

  public LayoutWeekPickerItemBinding(@NonNull SettingItemCheckBoxView rootView,
      @NonNull SettingItemCheckBoxView cbMonday) {
    this.rootView = rootView;
    this.cbMonday = cbMonday;
  }

  @Override
  @NonNull
  public SettingItemCheckBoxView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWeekPickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWeekPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, passing attachToParent true needs a non-null parent, because the
    // view is added by hand after inflating.
    View root = inflater.inflate(R.layout.layout_week_picker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWeekPickerItemBinding bind(@NonNull View rootView) {
    // A null root is rejected here, with the argument name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // cbMonday is the root view itself, so both fields hold the same object. A root of any other
    // type throws ClassCastException.
    SettingItemCheckBoxView cbMonday = (SettingItemCheckBoxView) rootView;
    return new LayoutWeekPickerItemBinding((SettingItemCheckBoxView) rootView, cbMonday);
  }
}
