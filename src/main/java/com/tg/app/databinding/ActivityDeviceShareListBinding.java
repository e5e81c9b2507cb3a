/*
 * Binds one layout with a RelativeLayout root that holds an add button and its RelativeLayout
 * container, a RecyclerView, a LinearLayout and a nested toolbar binding. inflate creates the
 * views, and bind collects them by id into final fields. bind stops at the first absent child with
 * a NullPointerException that names it.
 */
package com.tg.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.module.commonui.databinding.ToolbarBinding;
import com.tg.app.R;

public final class ActivityDeviceShareListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button deviceShareListAddBtn;

  @NonNull
  public final LinearLayout llDeviceShareNoData;

  @NonNull
  public final RelativeLayout rlDeviceShareListAdd;

  @NonNull
  public final RecyclerView rvDeviceShareList;

  /**
   * Holds the nested binding over the child under R.id.toolbar rather than the raw view.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  public ActivityDeviceShareListBinding(@NonNull RelativeLayout rootView,
      @NonNull Button deviceShareListAddBtn, @NonNull LinearLayout llDeviceShareNoData,
      @NonNull RelativeLayout rlDeviceShareListAdd, @NonNull RecyclerView rvDeviceShareList,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.deviceShareListAddBtn = deviceShareListAddBtn;
    this.llDeviceShareNoData = llDeviceShareNoData;
    this.rlDeviceShareListAdd = rlDeviceShareListAdd;
    this.rvDeviceShareList = rvDeviceShareList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceShareListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceShareListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is passed as false so the inflater returns the layout root, not parent, for bind
    // to use.
    View root = inflater.inflate(R.layout.activity_device_share_list, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When several views are missing, the message names the earliest in lookup order. For example,
   * device_share_list_add_btn is reported ahead of rv_device_share_list. The root must be a
   * RelativeLayout for the final cast.
   */
  @NonNull
  public static ActivityDeviceShareListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    missingId: {
      id = R.id.device_share_list_add_btn;
      Button deviceShareListAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (deviceShareListAddBtn == null) {
        break missingId;
      }

      id = R.id.ll_device_share_no_data;
      LinearLayout llDeviceShareNoData = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceShareNoData == null) {
        break missingId;
      }

      id = R.id.rl_device_share_list_add;
      RelativeLayout rlDeviceShareListAdd = ViewBindings.findChildViewById(rootView, id);
      if (rlDeviceShareListAdd == null) {
        break missingId;
      }

      id = R.id.rv_device_share_list;
      RecyclerView rvDeviceShareList = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceShareList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Built last, so it is created only after the other four children were found.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new ActivityDeviceShareListBinding((RelativeLayout) rootView, deviceShareListAddBtn,
          llDeviceShareNoData, rlDeviceShareListAdd, rvDeviceShareList, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
