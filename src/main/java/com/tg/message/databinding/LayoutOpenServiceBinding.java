/*
 * Binds the open-service layout: a LinearLayout root holding a TGServiceOpenViewEx and a cancel
 * TextView. inflate and bind follow the same sequence as the other bindings here, and bind throws
 * on the first missing id.
 */
package com.tg.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tg.message.R;
import com.tg.message.msg.TGServiceOpenViewEx;

public final class LayoutOpenServiceBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TGServiceOpenViewEx cloudServiceOpen;

  @NonNull
  public final TextView tvCancel;

  public LayoutOpenServiceBinding(@NonNull LinearLayout rootView,
      @NonNull TGServiceOpenViewEx cloudServiceOpen, @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.cloudServiceOpen = cloudServiceOpen;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOpenServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOpenServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is this layout's root; the parent, if
    // given, only shapes its layout params until it is added below.
    View root = inflater.inflate(R.layout.layout_open_service, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOpenServiceBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last looked-up value, so a break reports exactly which of the two views was not
    // found.
    missingId: {
      id = R.id.cloud_service_open;
      TGServiceOpenViewEx cloudServiceOpen = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceOpen == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // Built only if both children exist; the root must be a LinearLayout or the cast fails.
      return new LayoutOpenServiceBinding((LinearLayout) rootView, cloudServiceOpen, tvCancel);
    }
    // If tv_cancel is missing, id equals R.id.tv_cancel and the message carries its full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
