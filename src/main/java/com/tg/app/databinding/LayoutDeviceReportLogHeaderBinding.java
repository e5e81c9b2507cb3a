/*
 * Binds the report log header layout, which exposes only its LinearLayout root. The inflate
 * methods inflate the resource and wrap the root through bind, which does no child lookups.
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

public final class LayoutDeviceReportLogHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public LayoutDeviceReportLogHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceReportLogHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceReportLogHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_device_report_log_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceReportLogHeaderBinding bind(@NonNull View rootView) {
    // This check is needed because nothing else dereferences rootView before the cast. Without it,
    // a null root would pass the cast and produce a binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutDeviceReportLogHeaderBinding((LinearLayout) rootView);
  }
}
