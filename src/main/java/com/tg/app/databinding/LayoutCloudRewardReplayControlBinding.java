/*
 * Wraps a layout whose root is a single Button. That button is exposed both as rootView and as
 * btnCloudRewardReplay, which are the same object. With no children to find, bind only checks for
 * null and casts.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tg.app.R;

public final class LayoutCloudRewardReplayControlBinding implements ViewBinding {
  @NonNull
  public final Button rootView;

  @NonNull
  public final Button btnCloudRewardReplay;

  public LayoutCloudRewardReplayControlBinding(@NonNull Button rootView,
      @NonNull Button btnCloudRewardReplay) {
    this.rootView = rootView;
    this.btnCloudRewardReplay = btnCloudRewardReplay;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCloudRewardReplayControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCloudRewardReplayControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The button is inflated unattached, and addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.layout_cloud_reward_replay_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCloudRewardReplayControlBinding bind(@NonNull View rootView) {
    // bind performs no ID lookups, so it can fail in only two ways: this NullPointerException with
    // the message rootView, or a ClassCastException if the view is not a Button.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    Button btnCloudRewardReplay = (Button) rootView;

    return new LayoutCloudRewardReplayControlBinding((Button) rootView, btnCloudRewardReplay);
  }
}
