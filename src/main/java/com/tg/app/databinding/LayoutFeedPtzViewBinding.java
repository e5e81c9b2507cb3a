/*
 * Binds a layout whose root is a single FeedControlView, with no child views to resolve. Callers
 * use either inflate overload or pass an existing view to bind, and getRoot returns that same view
 * typed as FeedControlView.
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

public final class LayoutFeedPtzViewBinding implements ViewBinding {
  @NonNull
  public final FeedControlView rootView;

  public LayoutFeedPtzViewBinding(@NonNull FeedControlView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FeedControlView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFeedPtzViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeedPtzViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the FeedControlView root is what bind receives. Attaching with a null
    // parent throws in addView.
    View root = inflater.inflate(R.layout.layout_feed_ptz_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeedPtzViewBinding bind(@NonNull View rootView) {
    // Casting null would succeed and store null, so this check makes a null view fail at once with
    // a message naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the view is not a FeedControlView.
    return new LayoutFeedPtzViewBinding((FeedControlView) rootView);
  }
}
