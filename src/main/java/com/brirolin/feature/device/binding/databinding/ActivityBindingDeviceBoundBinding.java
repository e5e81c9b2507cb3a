package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceBoundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View bindAsNew;

  @NonNull
  public final View back;

  @NonNull
  public final View requestShare;

  @NonNull
  public final TextView owner;

  private ActivityBindingDeviceBoundBinding(@NonNull LinearLayout rootView,
      @NonNull View bindAsNew,
      @NonNull View back,
      @NonNull View requestShare,
      @NonNull TextView owner) {
    this.rootView = rootView;
    this.bindAsNew = bindAsNew;
    this.back = back;
    this.requestShare = requestShare;
    this.owner = owner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceBoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceBoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_binding_device_bound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceBoundBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bind_as_new;
      View bindAsNew = ViewBindings.findChildViewById(rootView, id);
      if (bindAsNew == null) {
        break missingId;
      }

      id = R.id.back;
      View back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.request_share;
      View requestShare = ViewBindings.findChildViewById(rootView, id);
      if (requestShare == null) {
        break missingId;
      }

      id = R.id.owner;
      TextView owner = ViewBindings.findChildViewById(rootView, id);
      if (owner == null) {
        break missingId;
      }

      return new ActivityBindingDeviceBoundBinding((LinearLayout) rootView, bindAsNew, back, requestShare, owner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
