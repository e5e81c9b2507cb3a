package com.ixdevex.icam.feat.devicerecording.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.devicerecording.R;

public final class ActivityVideoRecordManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView resolutionOptions;

  @NonNull
  public final View diskFormatting;

  private ActivityVideoRecordManageBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView resolutionOptions,
      @NonNull View diskFormatting) {
    this.rootView = rootView;
    this.resolutionOptions = resolutionOptions;
    this.diskFormatting = diskFormatting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoRecordManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoRecordManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_record_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoRecordManageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.resolution_options;
      RecyclerView resolutionOptions = ViewBindings.findChildViewById(rootView, id);
      if (resolutionOptions == null) {
        break missingId;
      }

      id = R.id.disk_formatting;
      View diskFormatting = ViewBindings.findChildViewById(rootView, id);
      if (diskFormatting == null) {
        break missingId;
      }

      return new ActivityVideoRecordManageBinding((LinearLayout) rootView, resolutionOptions, diskFormatting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
