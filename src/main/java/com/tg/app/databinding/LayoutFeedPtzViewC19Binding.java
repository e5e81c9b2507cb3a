/*
 * Binds the layout_feed_ptz_view_c19 layout, whose root is a single FeedControlView and which has
 * no child views to look up. The inflate overloads inflate that layout and pass the root to bind,
 * and getRoot hands back the same view.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zaldefen.view.FeedControlView;
import com.tg.app.R;

public final class LayoutFeedPtzViewC19Binding implements ViewBinding {
  @NonNull
  public final FeedControlView rootView;

  public LayoutFeedPtzViewC19Binding(@NonNull FeedControlView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FeedControlView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFeedPtzViewC19Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeedPtzViewC19Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the root. A requested attach
    // happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_feed_ptz_view_c19, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeedPtzViewC19Binding bind(@NonNull View rootView) {
    // Without this check a null view would pass the cast below and yield a binding with a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than FeedControlView throws ClassCastException.
    return new LayoutFeedPtzViewC19Binding((FeedControlView) rootView);
  }
}
