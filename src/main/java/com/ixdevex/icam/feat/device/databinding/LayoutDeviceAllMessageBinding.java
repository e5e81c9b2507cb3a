package com.ixdevex.icam.feat.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixdevex.icam.feat.device.R;

public final class LayoutDeviceAllMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout allMessageContainer;

  @NonNull
  public final TextView tvAllMessage;

  private LayoutDeviceAllMessageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout allMessageContainer,
      @NonNull TextView tvAllMessage) {
    this.rootView = rootView;
    this.allMessageContainer = allMessageContainer;
    this.tvAllMessage = tvAllMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceAllMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceAllMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_device_all_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceAllMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.all_message_container;
      LinearLayout allMessageContainer = ViewBindings.findChildViewById(rootView, id);
      if (allMessageContainer == null) {
        break missingId;
      }

      id = R.id.tv_all_message;
      TextView tvAllMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvAllMessage == null) {
        break missingId;
      }

      return new LayoutDeviceAllMessageBinding((LinearLayout) rootView, allMessageContainer, tvAllMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
