package com.ixdevex.icam.feat.devicerecording.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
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

  @NonNull
  public final View sdErrorState;

  @NonNull
  public final View sdMemoryDescription;

  @NonNull
  public final View totalMemory;

  @NonNull
  public final View availableMemory;

  @NonNull
  public final TextView totalSize;

  @NonNull
  public final TextView freeSize;

  @NonNull
  public final TextView errorStateTitle;

  @NonNull
  public final TextView errorStateDesc;

  private ActivityVideoRecordManageBinding(@NonNull LinearLayout rootView, @NonNull TextView errorStateDesc, @NonNull TextView errorStateTitle, @NonNull TextView freeSize, @NonNull TextView totalSize, @NonNull View availableMemory, @NonNull View totalMemory, @NonNull View sdMemoryDescription, @NonNull View sdErrorState,
      @NonNull RecyclerView resolutionOptions,
      @NonNull View diskFormatting) {
    this.rootView = rootView;
    this.errorStateDesc = errorStateDesc;
    this.errorStateTitle = errorStateTitle;
    this.freeSize = freeSize;
    this.totalSize = totalSize;
    this.availableMemory = availableMemory;
    this.totalMemory = totalMemory;
    this.sdMemoryDescription = sdMemoryDescription;
    this.sdErrorState = sdErrorState;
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
      id = R.id.errorStateDesc;
      TextView errorStateDesc = ViewBindings.findChildViewById(rootView, id);
      if (errorStateDesc == null) {
        break missingId;
      }

      id = R.id.errorStateTitle;
      TextView errorStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorStateTitle == null) {
        break missingId;
      }

      id = R.id.freeSize;
      TextView freeSize = ViewBindings.findChildViewById(rootView, id);
      if (freeSize == null) {
        break missingId;
      }

      id = R.id.totalSize;
      TextView totalSize = ViewBindings.findChildViewById(rootView, id);
      if (totalSize == null) {
        break missingId;
      }

      id = R.id.availableMemory;
      View availableMemory = ViewBindings.findChildViewById(rootView, id);
      if (availableMemory == null) {
        break missingId;
      }

      id = R.id.totalMemory;
      View totalMemory = ViewBindings.findChildViewById(rootView, id);
      if (totalMemory == null) {
        break missingId;
      }

      id = R.id.sdMemoryDescription;
      View sdMemoryDescription = ViewBindings.findChildViewById(rootView, id);
      if (sdMemoryDescription == null) {
        break missingId;
      }

      id = R.id.sdErrorState;
      View sdErrorState = ViewBindings.findChildViewById(rootView, id);
      if (sdErrorState == null) {
        break missingId;
      }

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

      return new ActivityVideoRecordManageBinding((LinearLayout) rootView, errorStateDesc, errorStateTitle, freeSize, totalSize, availableMemory, totalMemory, sdMemoryDescription, sdErrorState, resolutionOptions, diskFormatting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
