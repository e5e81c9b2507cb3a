/*
 * Binds a layout whose root is a single PtzDirectionView, with no child views to resolve. The
 * inflate overloads inflate that layout and pass the root to bind, which checks it for null and
 * stores it as the typed root.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tg.app.R;
import com.tg.lamp.view.PtzDirectionView;

public final class LayoutHorPtzViewBinding implements ViewBinding {
  @NonNull
  public final PtzDirectionView rootView;

  public LayoutHorPtzViewBinding(@NonNull PtzDirectionView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PtzDirectionView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHorPtzViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHorPtzViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the PtzDirectionView root is returned. A requested attach goes
    // through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_hor_ptz_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHorPtzViewBinding bind(@NonNull View rootView) {
    // The cast below lets null through, so without this check a null view would produce a binding
    // with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a PtzDirectionView throws ClassCastException here.
    return new LayoutHorPtzViewBinding((PtzDirectionView) rootView);
  }
}
