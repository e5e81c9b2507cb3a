package com.ixdevex.icam.feat.deviceyardlamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.deviceyardlamp.R;

public final class ActivityLampSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout detectionItem;

  @NonNull
  public final FrameLayout timingItem;

  private ActivityLampSettingBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout detectionItem,
      @NonNull FrameLayout timingItem) {
    this.rootView = rootView;
    this.detectionItem = detectionItem;
    this.timingItem = timingItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLampSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLampSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_lamp_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLampSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.detection_item;
      FrameLayout detectionItem = ViewBindings.findChildViewById(rootView, id);
      if (detectionItem == null) {
        break missingId;
      }

      id = R.id.timing_item;
      FrameLayout timingItem = ViewBindings.findChildViewById(rootView, id);
      if (timingItem == null) {
        break missingId;
      }

      return new ActivityLampSettingBinding((LinearLayout) rootView, detectionItem, timingItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
